/*
 * Serves the files under one root directory over HTTP and renders an HTML listing page whose forms
 * post upload, rename, delete and root-switch requests back to the same URL. serve() gathers the
 * form parameters, but only when actions are allowed. It applies a rename, delete or root change
 * and marks a redirect as pending, then always hands off to serveFile(). serveFile() resolves the
 * URI against the current root and answers with a redirect, an index file, a listing built by
 * buildListing() and buildBreadcrumb(), or the file bytes with range and ETag support. The fields
 * rootDir and pendingRedirect are state shared between these calls.
 */
package com.raldelia.iusb;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class FileServer extends HttpServer {

	/**
	 * Maps a lowercase file extension to a MIME type for serveFile(); an extension it does not map
	 * is served as application/octet-stream.
	 */
	private static final Map mimeTypes = new MimeTypeMap();
	/**
	 * When false, serve() reads no parameters at all, so no rename, delete or root change happens
	 * and no redirect is ever made pending.
	 */
	private final boolean allowActions;
	/**
	 * Not final because a change_root_directory request replaces it; the listing, the breadcrumb,
	 * the path checks and serveFile() all read the current value.
	 */
	private File rootDir;
	
	public MainActivity activity;

	/**
	 * Set by serve() after an action or upload and consumed by serveFile() the next time it
	 * answers for a directory, so the browser re-requests the listing instead of reposting the
	 * form.
	 */
	private boolean pendingRedirect;

	public FileServer(MainActivity activity, String host, int port, File wwwroot, boolean allowActions) {
		super(activity, host, port);
		this.activity = activity;
		this.rootDir = wwwroot;
		this.allowActions = allowActions;
		this.pendingRedirect = false;
	}

	private String buildListing(String uri, File dir)
	{
		// Both sizes are measured on the current root, whatever subdirectory is being listed.
		long totalSpace = AppUtils.getTotalSpace(getRootDir().toString());
		long availableSpace = AppUtils.getAvailableSpace(getRootDir().toString());
		
		long uploadLimit = AppUtils.getItem(AppUtils.appContext);
		
        String showTotal = AppUtils.formatSizeShort(totalSpace);
        String showAvailable = AppUtils.formatSizeShort(availableSpace);
        // A stored limit of 9999 is shown with the infinity string, and the limit line further
        // down is left out for it.
        String showUploadLimit = uploadLimit == 9999 ? AppUtils.appContext.getString(R.string.infinity) : uploadLimit + "MB";
		
		String contentHtml = "";

		//HEADER
		String home = "<html><head><meta charset='UTF-8'><title>iUSB</title><link rel='shortcut icon' type='image/x-icon' href='/iUSB/.iUSB_images/favicon.ico'><style><!--\nbody{margin-left: 0px;margin-top: 0px;margin-right: 0px;margin-bottom: 0px;scrollbar-face-color: #E9E9E9;scrollbar-highlight-color: #E9E9E9;scrollbar-shadow-color: #E9E9E9;scrollbar-3dlight-color: #E9E9E9;scrollbar-arrow-color: #FFFFFF;scrollbar-track-color: #ffffff;scrollbar-darkshadow-color: #cccccc;border:0;}body, td, select, input {\tfont-family: '돋움','굴림','Verdana','NanumGothic','NanumGothicWeb','나눔고딕','MalgunGothic','맑은고딕','AppleGothic';\tfont-size: 12px;\ttext-decoration: none;\tcolor: #3e3e3e;\tline-height: 16px;}form {margin:0px }input {margin:0 0 0 0;}.text_area {border:1px solid #dedbdb; font-family:'돋움','굴림','Verdana','NanumGothic','NanumGothicWeb','나눔고딕','MalgunGothic','맑은고딕','AppleGothic';font-size:12px;color:#3e3e3e;background-color:#FFFFFF;padding:5px; }.input  {border:1px solid #dedbdb;height:20px; font-family:'돋움','굴림','Verdana','NanumGothic','NanumGothicWeb','나눔고딕','MalgunGothic','맑은고딕','AppleGothic';color:#3e3e3e;font-size:12px;background-color:#ffffff;}.checkbox  { border:0px; font-size:12px; font-family:'돋움','굴림','Verdana','NanumGothic','NanumGothicWeb','나눔고딕','MalgunGothic','맑은고딕','AppleGothic'; background-color:transparent;}a:link    {color:#3e3e3e; text-decoration:none;}a:visited {color:#3e3e3e; text-decoration:none;}a:hover   {color:#3e3e3e; text-decoration:none;}a.no-uline:hover\t{color:#4559E9; text-decoration:underline }a         {selector-dummy : expression(this.hideFocus=true);}a,area    {blr:expression(this.onFocus=this.blur())}:focus    {-moz-outline-style: none;}.al {text-align:left;}.ar {text-align:right;}.ac {text-align:center;}.vt {vertical-align:top;}.bm {vertical-align:bottom;}img {border:none;}.pd-top30 {padding-top:30px;}.pd-left10 {padding-left:10px;}.pd-right10 {padding-right:10px;}.input_01 { BACKGROUND-COLOR: #FFFFFF; border: 1px #dedbdb solid; font-size:12px; color:#3e3e3e; width:250px; height:20px;}.filesize { font-size: 75%; }\n// -->\n</style>"
				//Script
				+ "<script>function Check() { \nvar fileName = document.getElementById('file').value; \nif(fileName == '') \n{ \nalert('" + AppUtils.appContext.getString(R.string.noti_file_need) + "'); \nreturn; \n} \nelse \n{ \nfileName = fileName.substring(fileName.lastIndexOf(\"\\\\\")+1); \ndocument.uploadForm.action = '?file=' + fileName; \ndocument.uploadForm.submit(); \n} \n} \nfunction actionRename(oldName){ \n\toldFileName = oldName.substring(oldName.lastIndexOf(\"/\")+1); \n\tvar newName = prompt('" + AppUtils.appContext.getString(R.string.rename) + "',oldFileName); \n\tif(newName == null) return;\t\n\tnewName = newName.replace(/(^\\s*)|(\\s*$)/gi, \"\"); \n\tnewName = replaceForbiddenChar(newName); \n\tnewName = oldName.substring(0, oldName.lastIndexOf(\"/\")+1) + newName; \n\tvar request = \"?action=rename&from=\"+oldName+\"&to=\"+newName; \n\tif(newName != oldName && newName != null && newName !=''){ \n\t\tdocument.renameForm.from.value = oldName; \n\t\tdocument.renameForm.to.value = newName; \n\t\tdocument.renameForm.submit(); \n\t} \n} \nfunction actionDelete(fileName){ \n\tvar request = \"?action=delete&fileName=\"+fileName; \n\tname = fileName.substring(fileName.lastIndexOf(\"/\")+1); \n\tif(confirm('" + AppUtils.appContext.getString(R.string.delete) + "\\n\\n' + name )){ \n\t\tdocument.deleteForm.fileName.value = fileName; \n\t\tdocument.deleteForm.submit(); \n\t} \n} \nfunction actionChangeRootDirectory(root_directory){ \n\tvar request = \"?action=change_root_directory&root_directory=\"+root_directory; \n\t\tdocument.changeRootDirectoryForm.root_directory.value = root_directory; \n\t\tdocument.changeRootDirectoryForm.submit(); \n} \nfunction replaceForbiddenChar(strOrginal){ \n\treturn strOrginal==null ? \"\":strOrginal.replace(/\\\\/gi, '') \n\t .replace(/\\//gi, '') \n\t .replace(/\\?/gi, '') \n\t .replace(/:/gi, '') \n\t .replace(/\\\"/gi, '') \n\t .replace(/\\*/gi, '') \n\t .replace(/</gi, '') \n\t .replace(/>/gi, ''); \n} \n</script>"
				+ " </head><body>";
		
		
		contentHtml += home;
		contentHtml += "<div>";
					
		contentHtml += "<table width='100%' border='0' cellspacing='0' cellpadding='0'>";
		contentHtml += "<tr ><td width='50' height='55' bgcolor='#2D2D2D' class='pd-left10'><img src='/iUSB/.iUSB_images/logo.png'></td><td height='55' bgcolor='#2D2D2D' class='pd-left10' valig='middle'><span class=\"dirname\"><font color='#3EAFF4' size='4'>iUSB</font></span></td><td width='100' height='50' bgcolor='#2D2D2D' align='right' class='pd-right10'><a href='http://www.appmaker.example' target='_blank'><font color='#ffffff'>by AppMaker</font></a></td></tr> ";
		contentHtml += "</table>";
        
        // link to the parent directory, if there is one
        String parent = null;
        // Finds the parent by dropping the trailing slash and cutting after the previous slash,
        // e.g. "/a/b/" gives trimmed "/a/b", slash 2 and parent "/a/". The root "/" has length 1
        // and gets no parent link.
        if (uri.length() > 1) {
        	String trimmed = uri.substring(0, uri.length() - 1);
        	int slash = trimmed.lastIndexOf('/');
        	if (slash >= 0 && slash  < trimmed.length()) {
                parent = uri.substring(0, slash + 1);
        	}
        }
        // Files and directories are listed separately and each is sorted in plain String order, so
        // the sort is case-sensitive and uppercase names come before lowercase ones.
        List<String> files = Arrays.asList(dir.list(new FileOnlyFilter(this)));
        Collections.sort(files);
        List<String> directories = Arrays.asList(dir.list(new DirectoryOnlyFilter(this)));
        Collections.sort(directories);
        // The listing table is built only when there is a parent link or at least one entry, so an
        // empty root shows only the page header.
        if (parent != null || directories.size() + files.size() > 0) {
            contentHtml += "<table width='100%' height='100%' border='0' cellspacing='0' cellpadding='0'>";
        	
        	contentHtml += "<tr><td width='60%' valign='top'><div width='100%' style='min-width:700px;'><table width='100%' border='0' cellspacing='0' cellpadding='0'>";
			contentHtml += "<tr ><td height='35' bgcolor='#f9f9f9' class='pd-left10' colspan='3'><b>" + AppUtils.appContext.getString(R.string.current_directory) + ": " +TextUtils.htmlEncode(uri)+ "</b>"+buildBreadcrumb(uri)+"</td>";
			contentHtml += "<td height='35' bgcolor='#f9f9f9' align='right' class='pd-right10' colspan='1'>";
			contentHtml += showAvailable + " / " + showTotal;
			contentHtml += "</td></tr> ";
			
			contentHtml += "<tr><td height='50' class='pd-left10' colspan='4'>";
						
			// The upload label cell is made narrower when the default language is Korean.
			String lang = Locale.getDefault().getLanguage();
			int labelWidth = 70;
			if(lang.equals("ko"))
				labelWidth=60;
			
			contentHtml += "<table width='100%'><tr><td width='"+labelWidth+"px;'>" + AppUtils.appContext.getString(R.string.upload_file) + ": </td><td align='left'>";
			contentHtml += "<form name='uploadForm' id='uploadForm' enctype='multipart/form-data' method='post'><input type='file' name='file' id='file' style='vertical-align: middle; font-size:13px;'/><input type='image' src='/iUSB/.iUSB_images/btn_upload.png' name='submit' value='upload' style='vertical-align: middle;' onClick='Check(); return false;'/></form>" +
						"<form name='renameForm' id='renameForm' method='post'><input type='hidden' name='action'  value='rename' /><input type='hidden' name='from' /><input type='hidden' name='to' /></form>" +
						"<form name='deleteForm' id='deleteForm' method='post'><input type='hidden' name='action' value='delete' /><input type='hidden' name='fileName' /></form>";
			contentHtml += "</td>";
			contentHtml += "<form name='changeRootDirectoryForm' id='changeRootDirectoryForm' method='post'><input type='hidden' name='action' value='change_root_directory' /><input type='hidden' name='root_directory' /></form>";
			contentHtml += "</td>";
			contentHtml += "<td align='right' class='pd-right10' width='200px'>";
			
			if(uploadLimit<9999) {
				contentHtml += AppUtils.appContext.getString(R.string.current_upload_limit) + ": " + showUploadLimit;
			}
			
			contentHtml += "</td>";
			contentHtml += "</tr></table>";
			contentHtml += "</td></tr>";
			
			contentHtml += "<tr ><td height='35' style='border-top: 2px solid #000000; border-bottom: 1px solid #e6e6e6;' bgcolor='#f9f9f9' class='pd-left10' ><strong>" + AppUtils.appContext.getString(R.string.name) + "</strong></td>" +
						"<td height='35' style='border-top: 2px solid #000000; border-bottom: 1px solid #e6e6e6;' bgcolor='#f9f9f9' class='pd-left10' ><strong>" + AppUtils.appContext.getString(R.string.size) + "</strong></td>" +
						"<td height='35' style='border-top: 2px solid #000000; border-bottom: 1px solid #e6e6e6;' bgcolor='#f9f9f9' class='pd-left10' align='center'><strong>" + AppUtils.appContext.getString(R.string.last_update) + "</strong></td>" +
						"<td height='35' style='border-top: 2px solid #000000; border-bottom: 1px solid #e6e6e6;' bgcolor='#f9f9f9' class='pd-left10' align='center'><strong>" + AppUtils.appContext.getString(R.string.action) + "</strong></td>" +
						"</tr> ";

        	// Drives the alternating row colours; the parent row counts as row 1, and every later
        	// entry advances it, including entries that are skipped.
        	int index = 0;
    		if(parent != null || directories.size() > 0){
	        	if (parent != null) {
					index = 1;
	        		contentHtml += "<tr><td height='35' style='border-bottom: 1px solid #e6e6e6;' bgcolor='#ffffff' class='pd-left10' colspan='4'><a rel=\"directory\" href=\"" + TextUtils.htmlEncode(parent) + "\"><span class=\"dirname\">../</span></a></td>";
	            }
				for (int i = 0; i < directories.size(); i++) {
					index += 1;
					String directory = directories.get(i);
	            	String dirlink = directory + "/";
	            	File f = new File(dir, dirlink);
	            	long lastModified = f.lastModified();
	            	// Directories whose name starts with a dot, or that the activity reports as
	            	// hidden, get no row.
	            	if (!dirlink.startsWith(".") && !activity.isHiddenPath(f.toString())) {
	            		
	            		String style = "#ffffff";
						if(index%2 == 0) style = "#f5feff";
	            		
	            		contentHtml += "<tr><td height='35' style='border-bottom: 1px solid #e6e6e6;' bgcolor='"+style+"' class='pd-left10' ><a rel=\"directory\" href=\""+ encodeUrlPath(uri + dirlink) + "\"><span class=\"dirname\">" + TextUtils.htmlEncode(dirlink) + "</span></a></td>" +
									"<td height='35' style='border-bottom: 1px solid #e6e6e6;' bgcolor='"+style+"' class='pd-left10'> </td>" +
									"<td height='35' style='border-bottom: 1px solid #e6e6e6;' bgcolor='"+style+"' class='pd-left10' align='center'>"+AppUtils.formatTimestamp(lastModified)+" </td>" +
									"<td height='35' style='border-bottom: 1px solid #e6e6e6;' bgcolor='"+style+"' class='pd-left10' align='center' valign='middle'> </td>";
						contentHtml += "</tr>";
	            	}
	            }	
    		}
    		if(files.size() > 0){
			
				for (int i = 0; i < files.size(); i++) {
					index += 1;
					String file = files.get(i);
					// Files are hidden only by a leading dot; the activity's hidden-path check is
					// not applied to them.
					if (!file.startsWith(".")) {
	            		File f = new File(dir, file);
		            	long fileLength = f.length();
		            	long lastModified = f.lastModified();
		            	String size = "";
		            	// Sizes keep one truncated decimal, e.g. 1536 bytes gives 1536/1024 = 1
		            	// and 512*10/1024 = 5, so "1.5 KB".
		            	if (fileLength < 1024)
		            		size = fileLength + " Bytes";
		            	else if (fileLength < 1048576)
		            		size = (fileLength/1024) + "." + (fileLength%1024*10/1024) + " KB";
		            	else
		            		size = (fileLength/1048576) + "." + (fileLength%1048576*10/1048576) + " MB";
		            	
		            	String style = "#ffffff";
						if(index%2 == 0) style = "#f5feff";
		            	
		            	// The rename and delete links pass the file's full path, with quotes
		            	// escaped for the script and then HTML-encoded. serve() accepts that path
		            	// only if isInsideRootDir() holds for it.
		            	contentHtml += "<tr><td height='35' style='border-bottom: 1px solid #e6e6e6;' bgcolor='"+style+"' class='pd-left10'><a href=\""+ encodeUrlPath(uri + file) + "\"><span class=\"filename\" title='"+ AppUtils.appContext.getString(R.string.download) +"'><font color='#4559e9'><u>" + TextUtils.htmlEncode(file) + "</u></font></span></a></td>" +
									"<td height='35' style='border-bottom: 1px solid #e6e6e6;' bgcolor='"+style+"' class='pd-left10'>"+ size +" </td>" +
									"<td height='35' style='border-bottom: 1px solid #e6e6e6;' bgcolor='"+style+"' class='pd-left10' align='center'>"+AppUtils.formatTimestamp(lastModified)+" </td>" +
									"<td height='35' style='border-bottom: 1px solid #e6e6e6;' bgcolor='"+style+"' class='pd-left10' align='center' valign='middle'> "+
									"<a href='#' onClick=\"actionRename('"+TextUtils.htmlEncode(AppUtils.escapeQuotes(f.toString()))+"')\"><font color='#4559e9'><u>" + AppUtils.appContext.getString(R.string.rename_link) + "</u></font></a> " +
									"<a href='#' onClick=\"actionDelete('"+TextUtils.htmlEncode(AppUtils.escapeQuotes(f.toString()))+"')\"><img src='/iUSB/.iUSB_images/btn_delete.png'></a>" +
									"<a href=\""+ encodeUrlPath(uri + file) + "\" class=\"no-uline\"><img src='/iUSB/.iUSB_images/btn_download.png'></a> </td>";
						contentHtml += "</tr>";
					}
		        }
    		}
    		
			// The side banner image is picked by the same language check as the label width.
			if(lang.equals("ko"))
				contentHtml += "</table></div></td><td width='40%' style='border-left: 1px solid #e6e6e6;' valign='top'><div align='left' style='padding-top:10px; padding-left:10px;'><a href='http://www.appmaker.example' target='_blank'><img src='/iUSB/.iUSB_images/" +  "raldelia_banner_k.png" + "'></a></div></td></tr>";
			else
				contentHtml += "</table></div></td><td width='40%' style='border-left: 1px solid #e6e6e6;' valign='top'><div align='left' style='padding-top:10px; padding-left:10px;'><a href='http://www.appmaker.example' target='_blank'><img src='/iUSB/.iUSB_images/" +  "raldelia_banner_e.png" + "'></a></div></td></tr>";
			
			contentHtml += "</table>";
			
        }
		
		contentHtml += "</div>";
		contentHtml += "</body></html>";
		
		return contentHtml;
    }

	/**
	 * URL-encodes everything between "/"-characters. Encodes spaces as '%20'
	 * instead of '+'.
	 */
	private String encodeUrlPath(String uri) {
		// The space is also used as a delimiter so that URLEncoder never sees it and cannot turn
		// it into '+', e.g. "/my docs/a+b" becomes "/my%20docs/a%2Bb".
		String newUri = "";
		StringTokenizer st = new StringTokenizer(uri, "/ ", true);
		while (st.hasMoreTokens()) {
			String tok = st.nextToken();
			if (tok.equals("/"))
				newUri += "/";
			else if (tok.equals(" "))
				newUri += "%20";
			else {
				// UTF-8 is a charset every Java runtime must support, so this catch does not fire
				// in practice.
				try { newUri += URLEncoder.encode(tok, "UTF-8"); } catch (UnsupportedEncodingException uee) {}
			}
		}
		return newUri;
	}

	@Override
	public Response serve(String uri, HttpMethod method, Map header, Map parms, Map files) {
		String action = "";
		String from = "";
		String to = "";
		String filename = "";
		String fileupload_savepath = "";
		String fileupload_file = "";
		String newWwwRoot = "";

		// Cleared on every request so that a redirect made pending by an earlier request cannot
		// carry over.
		this.pendingRedirect = false;
		if (this.allowActions) {

			if (parms != null) {
				// Copies the known form fields into locals; the upload save path is built as the
				// root, then the request URI, then the submitted name.
				for (Object name : parms.keySet()) {
					if ("action".equals(name)) {
						action = (String) parms.get(name);
					}else if ("from".equals(name)) {
						from = (String) parms.get(name);
					}else if ("to".equals(name)) {
						to = (String) parms.get(name);
					}else if ("fileName".equals(name)) {
						filename = (String) parms.get(name);
					}else if ("file".equals(name)) {
						fileupload_savepath = getRootDir() +  uri + parms.get(name);
					}else if ("root_directory".equals(name)) {
						newWwwRoot = (String) parms.get(name);
					}
				}
				// The uploaded-file map is read only when parms is non-null, and it is then
				// assumed to be non-null itself.
				for (Object name : files.keySet()) {
					if ("file".equals(name)) {
						fileupload_file = (String) files.get(name);
					}
				}
			}
		}

		if(!(action.equals(""))) {
			if(action.equals("change_root_directory")){
				// Only a path that exactly matches one of the activity's root directories is
				// accepted. The activity, this server and the stored setting are all updated, and
				// serving restarts at "/".
				if (isKnownRootDirectory(newWwwRoot)) {
					activity.changeRootDirectory(newWwwRoot);
					this.rootDir = new File(newWwwRoot);
					AppUtils.setRootDirectory(activity, newWwwRoot);

					uri = "/";
				}
			}else{
				// A rename needs both from and to, and otherwise a delete needs fileName. Each
				// path must pass isInsideRootDir() or nothing is done, yet the redirect is still
				// made pending.
				if(!(from.equals("")) && !(to.equals(""))) {
					if (isInsideRootDir(from) && isInsideRootDir(to))
						AppUtils.renameFile(from, to);
				}
				else if(!(filename.equals(""))) {
					if (isInsideRootDir(filename))
						AppUtils.deleteFile(filename);
				}
			}

			// redirect back to the listing
			this.pendingRedirect = true;
		}

		// An upload request also makes a redirect pending, so the browser returns to the listing
		// after posting the form.
		if (!(fileupload_file.equals("")) && !(fileupload_savepath.equals(""))) {
			this.pendingRedirect = true;
		}

		// Uses getRootDir() after any root change above, so a switched root is served at once.
		return serveFile(uri, header, getRootDir());
	}

	/**
	 * Works as a chain of checks in which r stays null until some step decides the response, and
	 * later steps run only while it is still null.
	 */
	Response serveFile(String uri, Map header, File f) {
		Response r = null;

		// The base passed in must be a directory; otherwise every request gets an internal error.
		if (!f.isDirectory()) {
			r = new Response(HttpStatus.INTERNAL_ERROR, "text/plain", "INTERNAL ERRROR: serveFile(): given homeDir is not a directory.");
		}

		if (r == null) {
			// Remove URL arguments
			uri = uri.trim().replace(File.separatorChar, '/');

			// Drops any query string so that only the path is looked up on disk.
			if (uri.indexOf('?') >= 0) {
				uri = uri.substring(0, uri.indexOf('?'));
			}

			// Prohibit getting out of current directory
			if (uri.startsWith("..") || uri.endsWith("..") || uri.contains("../")) {
				// Any ".." at the start or end, or any "../" anywhere, is refused, e.g. "/a/../b".
				r = new Response(HttpStatus.FORBIDDEN, "text/plain", "FORBIDDEN: Won't serve ../ for security reasons.");
			}
		}

		// The URI is resolved as a child of the base directory; its leading slash does not make it
		// absolute here.
		File file = new File(f, uri);
		if (r == null && !file.exists()) {
			r = new Response(HttpStatus.NOT_FOUND, "text/plain", "Error 404, file not found.");
		}

		if (r == null && file.isDirectory()) {
			// A pending redirect points the browser back at the same directory URI and is cleared,
			// so only one redirect follows each action.
			if (pendingRedirect) {
				r = new Response(HttpStatus.REDIRECT, "text/html", "<html><body>Redirected: <a href=\"" + uri + "\">" + uri + "</a></body></html>");
				r.addHeader("Location", uri);
				pendingRedirect = false;
			} else if (!uri.endsWith("/")) {
				// buildListing() builds the parent and child links from the URI and needs it to
				// end with a slash, so a directory URI without one is first redirected.
				uri = uri + "/";
				r = new Response(HttpStatus.REDIRECT, "text/html", "<html><body>Redirected: <a href=\"" + uri + "\">" + uri + "</a></body></html>");
				r.addHeader("Location", uri);
			}

			if (r == null) {
				// Check index file in directory
				if (new File(file, "index.html").exists()) {
					// An index file replaces the directory as the target and is then streamed by
					// the code below, like any other file.
					file = new File(f, uri + "/index.html");
				} else if (new File(file, "index.htm").exists()) {
					file = new File(f, uri + "/index.htm");
				}
				else if (file.canRead()) {
					// A readable directory with no index file gets the generated listing page,
					// with status OK and the Response's default MIME type.
					r = new Response(buildListing(uri, file));
				} else {
					r = new Response(HttpStatus.FORBIDDEN, "text/plain", "FORBIDDEN: No directory listing.");
				}
			}
		}

		if (r == null) {
			try {
				// Get MIME type from file name extension, if possible
				String mime = null;
				// The extension is taken after the last dot of the canonical path and lowercased,
				// e.g. "Photo.JPG" is looked up as "jpg".
				int dot = file.getCanonicalPath().lastIndexOf('.');
				if (dot >= 0) {
					mime = (String) mimeTypes.get(file.getCanonicalPath().substring(dot + 1).toLowerCase());
				}
				if (mime == null) {
					mime = "application/octet-stream";
				}

				// Calculate etag
				String etag = Integer.toHexString((file.getAbsolutePath() + file.lastModified() + "" + file.length()).hashCode());

				// Support (simple) skipping:
				long startFrom = 0;
				// The ETag above hashes the absolute path, modification time and length, so it
				// changes when any of them changes. An endAt of -1 means the range runs to the end
				// of the file.
				long endAt = -1;
				// Only "bytes=start-end" is parsed: "bytes=100-199" gives 100 and 199. In
				// "bytes=100-" the empty end fails to parse after the start is set, so the range
				// runs to the end. In "bytes=-500" the dash is at index 0, so nothing is parsed
				// and the range starts at 0.
				String range = (String) header.get("range");
				if (range != null) {
					if (range.startsWith("bytes=")) {
						range = range.substring("bytes=".length());
						int minus = range.indexOf('-');
						try {
							if (minus > 0) {
								startFrom = Long.parseLong(range.substring(0, minus));
								endAt = Long.parseLong(range.substring(minus + 1));
							}
						} catch (NumberFormatException ignored) {
						}
					}
				}

				// Change return code and add Content-Range header when skipping is requested
				long fileLen = file.length();
				// Any Range header takes this branch, because startFrom is never negative after
				// the parsing above.
				if (range != null && startFrom >= 0) {
					// A start at or past the end of the file gives RANGE_NOT_SATISFIABLE with
					// "bytes 0-0/length".
					if (startFrom >= fileLen) {
						r = new Response(HttpStatus.RANGE_NOT_SATISFIABLE, "text/plain", "");
						r.addHeader("Content-Range", "bytes 0-0/" + fileLen);
						r.addHeader("ETag", etag);
					} else {
						// An end that is open or past the file is clamped, e.g. a 1000-byte file
						// and "bytes=900-2000" give endAt 999 and newLen 100.
						if (endAt < 0 || endAt >= fileLen) {
							endAt = fileLen - 1;
						}
						long newLen = endAt - startFrom + 1;
						// An end before the start, as in "bytes=500-100", yields a zero length
						// rather than a negative one.
						if (newLen < 0) {
							newLen = 0;
						}

						// The stream is created with the computed length, then skipped forward to
						// the range start before it is handed to the response.
						FileInputStream fis = new SizedFileInputStream(this, file, newLen);
						fis.skip(startFrom);

						r = new Response(HttpStatus.PARTIAL_CONTENT, mime, fis);
						r.addHeader("Content-Length", "" + newLen);
						r.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLen);
						r.addHeader("ETag", etag);
					}
				} else {
					// A matching If-None-Match answers NOT_MODIFIED with an empty body; the header
					// map is read with lowercase keys.
					if (etag.equals(header.get("if-none-match"))) {
						r = new Response(HttpStatus.NOT_MODIFIED, mime, "");
					} else {
						// The whole file is streamed with its length and ETag.
						r = new Response(HttpStatus.OK, mime, new FileInputStream(file));
						r.addHeader("Content-Length", "" + fileLen);
						r.addHeader("ETag", etag);
					}
				}
			} catch (IOException ioe) {
				// A failure to resolve the canonical path, or to open or skip the file, is
				// reported as FORBIDDEN.
				r = new Response(HttpStatus.FORBIDDEN, "text/plain", "FORBIDDEN: Reading file failed.");
			}
		}

		// Every path above assigns r, so this header is added to every response, including the
		// error responses.
		r.addHeader("Accept-Ranges", "bytes"); // Announce that the file server accepts partial content requests
		return r;
	}

	@Override
	public void setPort(int port) {
		// Only delegates to the superclass.
		super.setPort(port);
	}

	/**
	 * Builds the root-directory switcher that goes after the current path. Each root is labelled
	 * with its last path segment, e.g. "/storage/sdcard1" gives "sdcard1", and labels are
	 * separated by "|". The active root is plain text, matched by exact string equality with
	 * rootDir. Every other root is a link that calls the page script, which posts
	 * change_root_directory.
	 */
	public String buildBreadcrumb(String readPath)
	{
		int rdCount = activity.getRootDirectoryCount();
		String html = "&nbsp;&nbsp;&nbsp;[" + AppUtils.appContext.getString(R.string.root_directory) + ":&nbsp;";
		for(int rt =0; rt < rdCount; rt++)
		{
			String[] rd = activity.getRootDirectory(rt).split("/");
			if(this.rootDir.toString().equals(activity.getRootDirectory(rt))){
				html += rd[rd.length-1];
			}else {
				html += "<a href='#' onClick=\"actionChangeRootDirectory('"+activity.getRootDirectory(rt)+"')\"><font color='#4559e9'><u>"+rd[rd.length-1]+"</u></font></a>";
			}
			if(rt < rdCount - 1){
				html += "|";
			}
		}
		html += "]";
		return html;
	}

	File getRootDir() {
		return this.rootDir;
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. The appended separator stops "/sd2"
	 * from counting as inside "/sd", and the length test rejects the root itself. For example,
	 * with root "/sd", the path "/sd/../etc/x" resolves to "/etc/x" and is refused. An IOException
	 * also yields false.
	 */
	private boolean isInsideRootDir(String path) {
		try {
			String base = getRootDir().getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base) && target.length() > base.length();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Compares exact strings with no canonicalisation, so a path must match a root as the activity
	 * reports it, character for character.
	 */
	private boolean isKnownRootDirectory(String path) {
		int rdCount = activity.getRootDirectoryCount();
		for (int rt = 0; rt < rdCount; rt++) {
			if (path.equals(activity.getRootDirectory(rt))) {
				return true;
			}
		}
		return false;
	}
}
