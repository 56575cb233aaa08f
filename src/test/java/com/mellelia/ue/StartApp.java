package com.mellelia.ue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mellelia.ue.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches the app as the launcher would, twice (a first launch, then a later one), lets
 * each screen run on and writes a PNG of it under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	private int shot;

	@Test
	public void start() throws Exception {
		for (int run = 0; run < 2; run++) {
			freshStart();
			MainActivity activity = launch();
			for (int step = 0; step < 3; step++) {
				Thread.sleep(1500);
				idle();
				save(activity);
				runFor(2000);
			}
		}
	}

	private void save(MainActivity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, ++shot + "-" + current(activity).getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
