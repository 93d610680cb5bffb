package com.Nornetia.Android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

// The movie screen: plays the intent's URI full screen; finishes when it ends or fails (back finishes as usual).
public class ClawVideoView extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            public void onCompletion(MediaPlayer mp)
            {
                finish();
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                finish();
                return true;
            }
        });
        video.setVideoURI(getIntent().getData());
        setContentView(video);
        video.start();
    }
}
