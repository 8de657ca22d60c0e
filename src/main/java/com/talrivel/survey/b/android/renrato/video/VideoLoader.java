/*
 * Fills TextViews with a video's duration as "00:MM:SS", using a pool of five threads. DisplayText
 * records in a weakly keyed, synchronized map which URL each view now wants, then queues a
 * VideosLoader. That task opens the video with MediaPlayer, formats its length and posts a
 * TextDisplayer to the view's Activity. Before the slow load, after it and again on the UI thread,
 * imageViewReused drops the result when the view has since been given a different URL.
 */
package com.talrivel.survey.b.android.renrato.video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoLoader {  
      
    private MemoryCache memoryCache = new MemoryCache();  
      
    /**
     * Weak keys let views that are no longer referenced elsewhere drop out; each value is the
     * latest URL requested for that view.
     */
    private Map<TextView, String> textViews=Collections.synchronizedMap(new WeakHashMap<TextView, String>());  
    private ExecutorService executorService;   
    public VideoLoader(Context context){  
        executorService=Executors.newFixedThreadPool(5);  
    }  

      
    public void DisplayText(String url, TextView text, boolean isLoadOnlyFromCache) {  
        textViews.put(text, url); 
        queueVideoTime(url, text);   
    }     
    
    private void queueVideoTime(String url, TextView text) {  
        VideoToLoad p=new VideoToLoad(url, text);  
        executorService.submit(new VideosLoader(p));  
    }  

      
    //记录需要加载的视频信息  
    private class VideoToLoad {  
        public String url;  
        public TextView textView;  

        public VideoToLoad(String u, TextView t) {  
            url = u;  
            textView = t;  
        }  
    }  
     
      
    //视频加载线程  
    class VideosLoader implements Runnable {  
        VideoToLoad videoToLoad;  
          
        VideosLoader(VideoToLoad videoToLoad) {  
            this.videoToLoad = videoToLoad;  
        }  
          
        @Override  
        public void run() {  
            if(imageViewReused(videoToLoad)){  
                return;  
            }  
		// The cast requires the view's context to be an Activity, whose runOnUiThread later
		// delivers the text.
		Activity a = (Activity)videoToLoad.textView.getContext();  
              
            MediaPlayer mp = MediaPlayer.create(a.getApplicationContext(), Uri.parse((videoToLoad.url)));  
		String duration = "";
		String hour = "00:";
		try {
			// Worked case: 3725000 ms gives 3725 s, minute 62 and second 5, so the text is
			// "00:62:05"; the hour part is fixed, and if create returned null the exception is
			// caught and duration stays "".
			int musicTime = mp.getDuration() / 1000;  
			int minute = musicTime / 60;  
			int second = musicTime % 60;  
			duration = "";  
			duration += hour;  
			if (minute < 10) {  
			duration += "0";  
			}  
			duration += minute + ":";  
			if (second < 10) {  
			duration += "0";  
			}  
			duration += second;  
		} catch (Exception e) {  
			e.printStackTrace();  
		} finally {  
			if (mp != null) {
			mp.reset();	  
			mp.release();
			}
		}  
              
            if(imageViewReused(videoToLoad))  
                return;  
              
            TextDisplayer bd = new TextDisplayer(duration, videoToLoad);    
            a.runOnUiThread(bd);  
        }  
    }  
      
    
      
    //加载完视频后在UI线程显示视频时长  
    class TextDisplayer implements Runnable {   
		String dur;  
		VideoToLoad videoToLoad;  
	  
		public TextDisplayer(String dur, VideoToLoad videoToLoad){  
		    this.dur=dur;  
		    this.videoToLoad=videoToLoad;  
		}  
		public void run() {  
			if(imageViewReused(videoToLoad))  
			    return;  
		        // After a failed read dur is "", so the view is set to empty text rather than left
		        // as it was.
		        if(dur!= null){  
		        	videoToLoad.textView.setText(dur);  
			}
		}  
    }  
      
  
      
    /**
     * Returns true when the view's recorded URL is missing or differs from this request; for
     * example, if a view asked for a.mp4 and then b.mp4, the a.mp4 task stops early.
     */
    boolean imageViewReused(VideoToLoad videoToLoad){  
        String tag=textViews.get(videoToLoad.textView);  
        if(tag==null || !tag.equals(videoToLoad.url))  
            return true;  
        return false;  
    }  

}
