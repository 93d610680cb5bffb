// Stand-in for the PlayHaven SDK's full-screen content: shows the placement plainly and returns how it was dismissed.
package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.playhaven.android.Placement;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.view.PlayHavenView.DismissType;

public class FullScreen extends Activity
{
    public static Intent createIntent(Context context, Placement placement)
    {
        return new Intent(context, FullScreen.class).putExtra("placementTag", placement.getPlacementTag());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String tag = getIntent().getStringExtra("placementTag");
        Log.i(PlayHaven.TAG, "FullScreen shows " + tag);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new PlayHavenView(this, tag));
        Button close = new Button(this);
        close.setText("No thanks");
        close.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dismiss(DismissType.NoThanks);
            }
        });
        layout.addView(close);
        setContentView(layout);
    }

    @Override
    public void onBackPressed()
    {
        dismiss(DismissType.BackButton);
    }

    /**
     * Only NoThanks and BackButton reach here and data is always empty, so no purchase or reward
     * is reported, unlike real PlayHaven content.
     */
    private void dismiss(DismissType type)
    {
        Log.i(PlayHaven.TAG, "FullScreen dismissed: " + type);
        setResult(RESULT_OK, new Intent()
                .putExtra("placementTag", getIntent().getStringExtra("placementTag"))
                .putExtra("dismissType", type)
                .putExtra("data", new Bundle()));
        finish();
    }
}
