// Stand-in for the PlayHaven SDK's placement listener.
package com.playhaven.android;

import android.os.Bundle;

import com.playhaven.android.view.PlayHavenView.DismissType;

public interface PlacementListener
{
    void contentLoaded(Placement placement);
    void contentFailed(Placement placement, PlayHavenException e);
    void contentDismissed(Placement placement, DismissType dismissType, Bundle data);
}
