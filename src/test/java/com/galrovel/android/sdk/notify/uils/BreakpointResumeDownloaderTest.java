/*
 * Tests the resume downloader against a local TestServer in a temporary folder. It covers
 * appending after a 206, restarting when Range is ignored, skipping a file that is already
 * present, and the failure codes. The body is 100000 pseudo-random bytes from a fixed seed, so
 * every run serves the same content.
 */
package com.galrovel.android.sdk.notify.uils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BreakpointResumeDownloaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	final byte[] body = new byte[100000];

	{
		new Random(1).nextBytes(body);
	}

	int download(String url, File dir, String name, List<Integer> progress) {
		// A null list passes no listener, which runs the downloader's null-listener path.
		return BreakpointResumeDownloader.doBreakpointResumeDownload(
				RuntimeEnvironment.getApplication(), url, dir.getPath() + "/", name,
				progress == null ? null : progress::add);
	}

	@Test
	public void resumeAppendsOn206AndStartsOverOn200() throws Exception {
		File dir = folder.newFolder();
		// a.tmp holds the true first 1000 bytes, while b.tmp holds 1000 zero bytes. So b can only
		// come out right if its download restarts from byte 0.
		Files.write(new File(dir, "a.tmp").toPath(), Arrays.copyOf(body, 1000));
		Files.write(new File(dir, "b.tmp").toPath(), new byte[1000]);
		List<Integer> progress = new ArrayList<Integer>();
		try (TestServer server = new TestServer(body)) {
			assertEquals(0, download(server.url("/a"), dir, "a", progress));
			assertEquals("bytes=1000-", server.ranges.get(0));

			// With Range ignored the server answers 200, and the downloader must drop the 1000
			// zeros it kept.
			server.ignoreRange = true;
			assertEquals(0, download(server.url("/b"), dir, "b", null));
			assertEquals("bytes=1000-", server.ranges.get(1));
		}
		assertArrayEquals(body, Files.readAllBytes(new File(dir, "a").toPath()));
		assertArrayEquals(body, Files.readAllBytes(new File(dir, "b").toPath()));
		assertFalse(new File(dir, "a.tmp").exists());
		// Resuming at byte 1000 of 100000, the callbacks must rise strictly and end at 100,
		// because a percent is only reported when it grows.
		assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
		for (int i = 1; i < progress.size(); i++) {
			assertTrue(progress.get(i) > progress.get(i - 1));
		}
	}

	@Test
	public void fileAlreadyThereIsNotRequested() throws Exception {
		File dir = folder.newFolder();
		Files.write(new File(dir, "a").toPath(), new byte[1]);
		try (TestServer server = new TestServer(body)) {
			assertEquals(3, download(server.url("/a"), dir, "a", null));
			// No request was made at all, because an existing target returns 3 before connecting.
			assertTrue(server.ranges.isEmpty());
		}
	}

	@Test
	public void failuresKeepThePartialOrReportAnUnwritableDir() throws Exception {
		File dir = folder.newFolder();
		try (TestServer server = new TestServer(body)) {
			// The server stops after 5000 of 100000 bytes, so the call returns 1 and leaves those
			// 5000 bytes in a.tmp.
			server.cutAfter = 5000;
			assertEquals(1, download(server.url("/a"), dir, "a", null));
		}
		assertEquals(5000, new File(dir, "a.tmp").length());
		assertFalse(new File(dir, "a").exists());
		assertEquals(1, download("http://127.0.0.1:1/a", dir, "a", null));
		// A plain file given as the directory cannot be created as a folder, so the result is 2
		// without any request.
		assertEquals(2, download("http://127.0.0.1:1/a", folder.newFile(), "a", null));
	}
}
