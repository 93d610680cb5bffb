/*
 * Robolectric tests of the two launch paths. With the expansion file, the engine gets its context
 * first, the Z-buffer flag is read after nativeCreate and the GL view becomes the content. Without
 * it, the download layout shows and the engine stays uninitialised.
 */
package com.Nornetia.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.midara.freespins.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClawActivityStartTest {
	@Test
	public void withTheExpansionFileTheGameViewIsTheContent() throws Exception {
		ClawActivity activity = Host.launchGame().get();

		List<String> calls = Host.engineCalls();
		assertEquals("nativeSetContext(com.Nornetia.Android.ClawActivity)", calls.get(0));
		// The flag is queried only once the engine exists, and that query leaves
		// CLAW_AF_DGL_Z_BUFFER at 1 before the surface picks its config.
		assertTrue(calls.indexOf("nativeGetZBufferFlag()") > calls.indexOf("nativeCreate()"));
		assertEquals(1, ClawActivity.CLAW_AF_DGL_Z_BUFFER);
		assertTrue(ClawActivity.mInitialized);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The GL view sits one level down, as the first child of the content frame's first child.
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof ClawGLSurfaceView);
	}

	@Test
	public void withoutTheExpansionFileTheDownloadScreenShows() {
		ClawActivity activity = Host.launch().get();

		// The download screen is recognised by the progress-bar id that ClawConfig hands out.
		assertNotNull(activity.findViewById(R.id.dl_progress_bar));
		assertFalse(ClawActivity.mInitialized);
	}
}
