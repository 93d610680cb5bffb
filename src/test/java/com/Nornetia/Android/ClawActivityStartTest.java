package com.Nornetia.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.ViewGroup;

import com.midara.freespins.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClawActivityStartTest {
	@Before
	public void reset() {
		ClawActivity.mInitialized = false;
	}

	static List<String> engineCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ClawEngine.TAG)) {
			calls.add(item.msg);
		}
		return calls;
	}

	@Test
	public void withTheExpansionFileTheGameViewIsTheContent() throws Exception {
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.midara.freespins/.com.midara.freespins.obb");
		obb.getParentFile().mkdirs();
		assertTrue(obb.createNewFile());

		ClawActivity activity = Robolectric.buildActivity(ClawActivity.class).setup().get();

		List<String> calls = engineCalls();
		assertEquals("nativeSetContext(com.Nornetia.Android.ClawActivity)", calls.get(0));
		assertTrue(calls.contains("nativeCreate()"));
		assertTrue(calls.indexOf("nativeGetZBufferFlag()") > calls.indexOf("nativeCreate()"));
		assertEquals(1, ClawActivity.CLAW_AF_DGL_Z_BUFFER);
		assertTrue(ClawActivity.mInitialized);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof ClawGLSurfaceView);
	}

	@Test
	public void withoutTheExpansionFileTheDownloadScreenShows() {
		ClawActivity activity = Robolectric.buildActivity(ClawActivity.class).setup().get();

		assertNotNull(activity.findViewById(R.id.dl_progress_bar));
		assertFalse(ClawActivity.mInitialized);
	}
}
