/*
 * Moves files to and from fixed HTTP endpoints with xUtils HttpUtils, and copies files locally.
 * The path and content Uri upload overloads resolve to a File and end in the File-based upload.
 * That upload posts a multipart request and forwards progress, the space-stripped reply or the
 * error to an OnFileUploaderListener, returning a handle whose cancel stops the request.
 * uploadImages chains single uploads through instance fields, starting each next one only from the
 * previous success callback. uploadHeadImage performs a blocking upload with the Apache HttpClient
 * instead.
 */
package com.renrato.app.fileloader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.renrato.app.util.FilePathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileLoaderManager implements IFileLoaderManager {

    /**
     * Private; getNewInstance gives a new object on every call, so each caller that obtains its
     * own instance also has its own uploadImages batch state.
     */
    private FileLoaderManager() {

    }

    public static IFileLoaderManager getNewInstance() {
        return new FileLoaderManager();
    }

    /**
     * Copies fromFile into toFile in 1024-byte chunks and returns true on completion. It returns
     * false before touching anything when the source is missing, not a regular file or unreadable,
     * and false if opening or copying throws. Missing parent directories of the target are created
     * first.
     */
    public static boolean copyfile(File fromFile, File toFile, Boolean rewrite) {

        if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
            return false;
        }
        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        if (toFile.exists() && rewrite) {
            toFile.delete();
        }

        FileInputStream fosfrom = null;
        FileOutputStream fosto = null;
        try {
            fosfrom = new FileInputStream(fromFile);
            fosto = new FileOutputStream(toFile);

            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c); // 将内容写到新文件当中
            }
            fosfrom.close();
            fosto.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes both streams on every path, including the early returns from the catch
            // blocks. Close errors are ignored so they cannot change the returned result.
            try { if (fosfrom != null) fosfrom.close(); } catch (IOException ignored) { }
            try { if (fosto != null) fosto.close(); } catch (IOException ignored) { }
        }

        return true;
    }

    /**
     * Replaced by a new HttpUtils on each upload or download call, so it refers only to the client
     * of the latest request.
     */
    private HttpUtils http;
    public static final int IMAGE_TYPE_HEAD = 1;
    public static final int IMAGE_TYPE_PICTURE = 2;

    /**
     * When the file is null or missing, nothing is sent and null is returned, after onFailure gets
     * a "file not exist" exception if a callback is given. Otherwise the POST starts at once and
     * the returned handle cancels it.
     */
    @Override
    public IFileLoderHandler upload(int imageType, File file, final OnFileUploaderListener callBack) {
        IFileLoderHandler handler = null;
        if (file != null && file.exists()) {
           
            http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("imageType", String.valueOf(imageType));
            params.addBodyParameter("imageFile", file, "image/jpeg");

            final HttpHandler<String> httpHandlerObject = http.send(HttpRequest.HttpMethod.POST,
                    "http://203.0.113.13/appService/uploadHeadImage",
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                            if (callBack != null) {
                                callBack.onLoading(total, current);
                            }
                        }
                        
                        @Override
                        public void onSuccess(ResponseInfo<String> resp) {
                           
                            if (callBack != null) {
                                // The regex "\n| " deletes every newline and space in the reply,
                                // so {"id": 7} followed by a newline reaches the listener as
                                // {"id":7}. The fileId passed along is the constant 0.
                                if (resp != null && resp.result != null) {
                                   // the response is handed on to the listener here
                                   String str =  resp.result.replaceAll("\n| ", "");
                                   callBack.onUploadSuccess(str, 0);
                                   HttpCache cache = HttpUtils.sHttpCache;
                                   cache.toString();
                                } else {
                                    callBack.onFailure(new Exception("resp.result = null"));
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Log.e("FileLoader", "send error, msg:" + msg);
                            if (callBack != null) {
                                callBack.onFailure(error);
                            }
                        }
                    });

            handler = new IFileLoderHandler() {
                @Override
                public void cancel() {
                    httpHandlerObject.cancel(true);
                }
            };
        } else if (callBack != null) {
            callBack.onFailure(new Exception("file not exist"));
        }
        return handler;
    }

	/**
	 * Same flow as the File upload above, but the form holds the file under "uploadImage" together
	 * with a "userId" field.
	 */
	@Override
	public IFileLoderHandler upload(int imageType, File file, String userId,
			final OnFileUploaderListener callBack) {
		IFileLoderHandler handler = null;
		if (file != null && file.exists()) {
			http = new HttpUtils();
			final RequestParams params = new RequestParams();
			params.addBodyParameter("uploadImage",  file,"multipart/form-data");
            params.addBodyParameter("userId", userId);
           
			final HttpHandler<String> httpHandlerObject = http.send(HttpRequest.HttpMethod.POST,
							"http://203.0.113.13/appService/uploadHeadImage",
							params, new RequestCallBack<String>() {
								@Override
								public void onLoading(long total,
										long current,
										boolean isUploading) {
									super.onLoading(total, current,isUploading);
									if (callBack != null) {
										callBack.onLoading(total, current);
									}
								}

								@Override
								public void onSuccess(ResponseInfo<String> resp) {
									if (callBack != null) {
										if (resp != null && resp.result != null) {
											String str = resp.result
													.replaceAll("\n| ", "");
											callBack.onUploadSuccess(str,0);
											HttpCache cache = HttpUtils.sHttpCache;
											cache.toString();
										} else {
											callBack.onFailure(new Exception("resp.result = null"));
										}
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									Log.e("FileLoader", "send error, msg:"
											+ msg);
									if (callBack != null) {
										callBack.onFailure(error);
									}
								}
							});
			handler = new IFileLoderHandler() {
				@Override
				public void cancel() {
					httpHandlerObject.cancel(true);
				}
			};
		} else if (callBack != null) {
			callBack.onFailure(new Exception("file not exist"));
		}

		return handler;
	}
	
    @Override
    public IFileLoderHandler upload(int imageType, String filePath, OnFileUploaderListener callBack) {
        // A path to a file that does not exist ends in the "file not exist" failure of the File
        // overload.
        return upload(imageType, new File(filePath), callBack);
    }

    @Override
    public IFileLoderHandler upload(int imageType, Uri imageUri, Context context, OnFileUploaderListener callBack) {
        String filePath = FilePathUtil.getPathFromUri(context, imageUri);
        // When the Uri cannot be turned into a path the result is null and the callback is not
        // called, so the caller learns of the failure only from the null return.
        return TextUtils.isEmpty(filePath) ? null : upload(imageType, filePath, callBack);
    }

    @Override
    public IFileLoderHandler download(String url, final String target, final OnFileDownLoaderListener callBack) {
        IFileLoderHandler handler = null;
        // With an empty url or target nothing is started, no callback is made and null is
        // returned. Any file already at target is removed before the download writes there.
        if (!TextUtils.isEmpty(target) && !TextUtils.isEmpty(url)) {
        	if(new File(target).exists()){
        		new File(target).delete();
        	}
            http = new HttpUtils();
            final HttpHandler<File> httpHandlerFile = http.download(url, target, new RequestCallBack<File>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    if (callBack != null) {
                        callBack.onLoading(total, current);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<File> resp) {
                    // The downloaded file is renamed to the target path, and the listener then
                    // receives that path rather than the File.
                    resp.result.renameTo(new File(target));
                    if (callBack != null) {
                        callBack.onDownloadSuccess(target);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    if (callBack != null) {
                        callBack.onFailure(error);
                    }
                }
            });

            handler = new IFileLoderHandler() {
                @Override
                public void cancel() {
                    httpHandlerFile.cancel(true);
                }
            };
        }
        return handler;
    }
    
    /**
     * Batch state for uploadImages: ids collects the reported file ids in order, mPosition counts
     * uploads started, and pathList and listener hold the current batch. A new uploadImages call
     * resets them.
     */
    List<String> ids = new ArrayList<String>();
    int mPosition;
    List<String> pathList;
    OnFilesUploadListener listener;
    /**
     * Does nothing when the listener is null or the list is null or empty. Otherwise it clears
     * earlier results and starts the first upload; the rest follow from success callbacks.
     */
    @Override
	public void uploadImages(List<String> pathList,OnFilesUploadListener listener) {
    	if(listener==null){
    		return;
    	}
		if(pathList==null || pathList.isEmpty()){
			return;
		}
		this.listener = listener;
		this.pathList=pathList;
		ids.clear();
		mPosition=0;
		uploadImage(pathList.get(mPosition));
	}

	// uploads the images one after another and reports the joined ids at the end
	private void uploadImage(String path){
		// Incremented before the upload starts, so mPosition equals the number of uploads begun
		// and also indexes the next path. For two paths, the first call sets 1 and its success
		// sees 1 != 2, so it uploads pathList.get(1), which sets 2. That success sees 2 == 2 and
		// reports.
		mPosition++;
		upload(IMAGE_TYPE_PICTURE, path, new OnFileUploaderListener() {
			
			@Override
			public void onLoading(long total, long current) {
				
			}
			
			@Override
			public void onNoFileError() {
				listener.onFailure("图片文件不存在");
			}
			
			@Override
			public void onUploadSuccess(String result, int fileId) {
				ids.add(fileId+"");
				if(mPosition==pathList.size()){
					// Joins the ids with commas and then drops the trailing one, so ids a and b
					// build "a,b," and become "a,b".
					String fileIds = "";
					for(String str:ids){
						fileIds += str+",";
					}
					if(fileIds!=null&&fileIds.endsWith(",")){
						fileIds = fileIds.substring(0,fileIds.length()-1);
					}
					listener.onSuccess(fileIds);
				}else{
					uploadImage(pathList.get(mPosition));
				}
			}
			
			@Override
			public void onFailure(Exception error) {
				// Any failure, including a missing file, ends the batch: no further paths are
				// uploaded and the ids gathered so far are not reported.
				listener.onFailure("上传图片失败");
			}
		});
	}
	
	/**
	 * Blocking multipart POST that sends the file as "uploadImage" and userId as "userId" on the
	 * calling thread. Exceptions from the request reach the caller, and the connection manager is
	 * shut down in every case.
	 */
	public static void  uploadHeadImage(String userId,File file) throws Exception{
		String pathUrl = "http://203.0.113.13/appService/uploadHeadImage";
		  // 创建HttpClient实例：
		  HttpClient httpclient = new DefaultHttpClient();
		  try {
		  HttpPost httppost = new HttpPost(pathUrl);
		  //创建MultipartEntity对象
		  FileBody fileBody = new FileBody(file);
		  StringBody stringBody = new StringBody(userId);
		  MultipartEntity reqEntity = new MultipartEntity(); 
		  reqEntity.addPart("uploadImage",fileBody);
		  reqEntity.addPart("userId", stringBody);
		  httppost.setEntity(reqEntity);
		  HttpResponse resp = httpclient.execute(httppost);    
		  // The status is the only thing checked. The response body is neither read nor returned,
		  // so the caller sees success only as the absence of an exception.
		  if(resp.getStatusLine().getStatusCode() == 200){
			  resp.getEntity();    
		  } 
		  } finally {
			  httpclient.getConnectionManager().shutdown();
		  }
	}
    
}
