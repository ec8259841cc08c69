package com.velrevia.src.gds;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevia.src.gds.data.Edition;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher screen against the server stand-in over the data folder that the
 * gds.data property names (made with two editions of Palermo when it does not exist). Prints the
 * home's texts and saves its picture as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeStart {

	@Test
	public void start() throws Exception {
		File data = new File(System.getProperty("gds.data", "target/stub-data"));
		boolean fill = !data.exists();
		StandIn standIn = new StandIn(data);
		if (fill) {
			standIn.addEdition(StandIn.daysAgo(0), Edition.Type.PALERMO);
			standIn.addEdition(StandIn.daysAgo(2), Edition.Type.PALERMO);
		}
		VelreViaNewHomeActivity home = Robolectric.buildActivity(VelreViaNewHomeActivity.class).setup().get();
		for (Intent service; (service = shadowOf(home.getApplication()).getNextStartedService()) != null;)
			Robolectric.buildService(PagesDownloaderService.class, service).create().startCommand(0, 1);
		// Lets the start-up work and the timeline's downloads finish.
		Thread.sleep(3000);
		StandIn.waitFor(() -> true);
		View screen = home.getWindow().getDecorView();
		print(screen);
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		standIn.stop();
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
