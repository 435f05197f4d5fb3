/*
 * Checks three application-wide objects. The Volley ImageLoader fetches from a local HTTP server
 * and then serves the same URL from its cache. Launching AppsBuilderMain leaves a location client
 * in the static field. getMediaPlayer returns one shared player.
 */
package com.vellavan.solutiongroupcomunication828048;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.location.LocationClient;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ImagesLocationMediaTest extends AppTestCase {

	@Test
	public void imageComesThroughVolleyAndIsCached() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 4x4 PNG, so the served bytes decode into a bitmap.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 picks a free port, which is read back from getAddress to build the URL.
		HttpServer images = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		images.createContext("/logo.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		images.start();
		try {
			String url = "http://localhost:" + images.getAddress().getPort() + "/logo.png";
			Activity activity = page();
			AtomicReference<Bitmap> bitmap = new AtomicReference<>();
			AppsBuilderApplication.getImageLoader(activity).get(url, new ImageLoader.ImageListener() {
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					bitmap.set(response.getBitmap());
				}

				public void onErrorResponse(VolleyError error) {
				}
			});
			await(() -> bitmap.get() != null);
			// This second get returns a bitmap straight away only if the first download was put in
			// the memory cache.
			assertNotNull(AppsBuilderApplication.getImageLoader(activity).get(url, ImageLoader.getImageListener(new ImageView(activity), 0, 0)).getBitmap());
		} finally {
			images.stop(0);
		}
	}

	@Test
	public void initStartsTheLocationClient() {
		// Cleared first, so a non-null value proves that this launch created the client.
		AppsBuilderApplication.mLocationClient = null;
		AppsBuilderMain main = Robolectric.buildActivity(AppsBuilderMain.class).setup().get();
		LocationClient client = AppsBuilderApplication.mLocationClient;
		assertNotNull(client);
		assertSame(client, AppsBuilderApplication.getGoogleServicesLocationClient(main));
	}

	@Test
	public void oneMediaPlayerPerApplication() {
		assertNotNull(app.getMediaPlayer());
		assertSame(app.getMediaPlayer(), app.getMediaPlayer());
	}
}
