// The start: launches ClawActivity in its host (Robolectric), prints what reached the engine and the
// screen's view tree and writes target/screen.png. Then it does the device's part for the services
// the app started: runs each started service intent in order and prints what the download service
// logged and the engine calls that followed. If the app ends itself (System.exit, as on the licence
// refusal) it reports the exit status; else it pauses, stops and destroys the activity and prints the
// engine calls those reached. With -Dexpansion=<file> it first copies that file to the expansion
// path, as the store would have installed it, so the first screen is the game's GL view.
// Run: mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dexpansion=<file>]
package com.Nornetia.Android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		String expansion = System.getProperty("expansion");
		if (expansion != null) {
			File obb = Host.expansionFile();
			Files.copy(Paths.get(expansion), obb.toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.out.println("Expansion file " + expansion + " installed as " + obb);
		}
		ActivityController<ClawActivity> controller = Host.launch();
		View screen = controller.get().getWindow().getDecorView();

		System.out.println("What reached the engine:");
		printLines(Host.engineCalls());
		System.out.println("The screen:");
		print(screen, "  ");

		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");

		// The device's part: each started service intent in order, one service object per component.
		// The app may end itself meanwhile: Host.exitStatus catches its System.exit.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		int exit = Host.exitStatus(() -> {
			Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
			int started = 0;
			for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
				System.out.println("Running the started service " + intent.getComponent().getShortClassName() + " with " + String.join(", ", intent.getExtras().keySet()));
				Host.clearEngineCalls();
				ServiceController<? extends Service> service = services.get(intent.getComponent());
				if (service == null) {
					service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
					services.put(intent.getComponent(), service);
				}
				try {
					service.withIntent(intent).startCommand(0, ++started);
					shadowOf(Looper.getMainLooper()).idle();
				} finally {
					System.out.println("What the download service logged:");
					printLines(ShadowLog.getLogsForTag("DownloaderService").stream().map(item -> item.msg).collect(Collectors.toList()));
					System.out.println("What reached the engine after it:");
					printLines(Host.engineCalls());
				}
			}
			return null;
		});
		if (exit != -1) {
			System.out.println("The app ended itself (System.exit) with exit status " + exit);
			return;
		}

		Host.clearEngineCalls();
		controller.pause().stop().destroy();
		System.out.println("What pause, stop and destroy reached in the engine:");
		printLines(Host.engineCalls());
	}

	private static void printLines(List<String> lines) {
		if (lines.isEmpty()) {
			System.out.println("  (nothing)");
		}
		for (String line : lines) {
			System.out.println("  " + line);
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
