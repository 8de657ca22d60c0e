/*
 * Declares the file transfer operations that FileLoaderManager implements and the callbacks they
 * report through. FileLoaderManager's upload and download calls return an IFileLoderHandler whose
 * cancel stops the running request, or null when nothing was started. uploadImages reports only a
 * joined id string or an error message.
 */
package com.renrato.app.fileloader;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.List;

public interface IFileLoaderManager {

    IFileLoderHandler upload(int imageType,File file, OnFileUploaderListener callBack);

    IFileLoderHandler upload(int imageType,String filePath, OnFileUploaderListener callBack);

    IFileLoderHandler upload(int imageType,Uri imageUri, Context context, OnFileUploaderListener callBack);
    
    IFileLoderHandler upload(int imageType,File file,  String userId,OnFileUploaderListener callBack);

    IFileLoderHandler download(String url, String target, OnFileDownLoaderListener callBack);
    
    void  uploadImages(List<String> pathList,OnFilesUploadListener listener);

    interface IFileLoderHandler {
        void cancel();
    }

    interface OnFileUploaderListener {
        void onFailure(Exception error);
        void onLoading(long total, long current);
        void onNoFileError();
        /**
         * result is the reply text; fileId is the value that uploadImages collects and joins.
         */
        void onUploadSuccess(String result,int fileId);
    }

    interface OnFileDownLoaderListener {
        void onDownloadSuccess(String path);
        boolean onLoadSD(String path);
        void onFailure(Exception error);
        void onLoading(long total, long current);
    }
    interface OnFilesUploadListener {
       void onSuccess(String fileIds);
        void onFailure(String error);
    }
}
