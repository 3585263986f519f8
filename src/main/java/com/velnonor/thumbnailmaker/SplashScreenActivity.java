package com.velnonor.thumbnailmaker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.velnonor.video_thumbnail_maker.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class SplashScreenActivity extends AppCompatActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        AVLoadingIndicatorView avLoadingIndicatorView = findViewById(R.id.loadingAvi);
        // Opens MainActivity after 3000 ms. finish() removes the splash, so Back from the home
        // screen does not return to it. Leaving the splash with Back cancels it.
        handler.postDelayed(
                () -> {
                    startActivity(new Intent(this,MainActivity.class));
                    finish();
                },3000L
        );
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
