package app.analytics2;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import pro.userx.Density;

public class StreamFiles {

	/**
	 * Breadth-first walk with a queue rather than recursion. A null or missing path gives 0 and a
	 * plain file gives its own length. Folders that vanish or can't be listed add nothing.
	 */
	public static long calculateSize(File f) {
		if (f == null || !f.exists())
			return 0;
		if (!f.isDirectory())
			return f.length();
		long res = 0;
		List<File> dirs = new LinkedList<File>();
		dirs.add(f);
		while (!dirs.isEmpty()) {
			File dir = dirs.remove(0);
			if (!dir.exists())
				continue;
			File[] listFiles = dir.listFiles();
			if (listFiles == null || listFiles.length == 0)
				continue;
			for (File child : listFiles) {
				if (child.isDirectory())
					dirs.add(child);
				else
					res += child.length();
			}
		}

		return res;
	}

	/**
	 * -1 means the data folder could not be resolved or walked, which callers can tell apart from
	 * an empty store (0).
	 */
	public static long getStoredSize() {
		try {
			File file = new File(Density.getDataDir());
			return calculateSize(file);
		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Copies until read returns 0 or -1 and returns the byte count. Neither stream is closed here,
	 * so the caller owns both.
	 */
	public static long appendData(InputStream streamIn, OutputStream streamOut)
			throws IOException {
		byte[] buf = new byte[8192];
		long r = 0;
		while (true) {
			int l = streamIn.read(buf);
			if (l <= 0)
				break;
			streamOut.write(buf, 0, l);
			r += l;
		}
		return r;
	}

	public static InputStream readStream(String pathInFile)
			throws FileNotFoundException {
		return new FileInputStream(pathInFile);
	}

	/**
	 * Returns null when the frame matches prevHash or when any step fails. Records are appended to
	 * the single screens.bin file.
	 */
	public static SavedFrame saveScreenshotAsWebP(Bitmap bitmap, String prevHash) {
		String path = StreamingService.getScreensDir();
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		SavedFrame savedFrame = null;
		try {
			ByteArrayOutputStream bufferedStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.WEBP, 30, bufferedStream);
			byte[] webp = bufferedStream.toByteArray();
			// The hash is taken over the compressed WebP bytes at quality 30, so prevHash must
			// come from the same encoding.
			String screenshotHash = AppUtils.hashBytes(webp);
			// only frames that differ from the previous one are stored
			if (!screenshotHash.equals(prevHash)) {
				File file = new File(path, "screens.bin");
				long ts = Clock.currentTimestamp();
				// each record: timestamp, image length, image bytes
				OutputStream os = new FileOutputStream(file, true);
				os.write(AppUtils.longToBytes(ts));
				os.write(AppUtils.intToBytes(webp.length));
				bufferedStream.writeTo(os);
				os.flush();
				os.close();
				savedFrame = new SavedFrame(ts, path, webp.length,
						screenshotHash);
				StreamingService.onFrameSaved(savedFrame);
			}
			bufferedStream.flush();
			bufferedStream.close();
		} catch (Exception ex) {
			Logger2.errorWithCause("FileUtils", ex.getMessage(), ex);
		}
		return savedFrame;
	}

	public static StreamGroups buildStreamGroups(List<StampedText> streams) {
		try {
			List<String> streamsToNotify = new ArrayList<String>();
			List<FileBatch> streamsWithImages = new ArrayList<FileBatch>();
			List<String> uploadedStreams = new ArrayList<String>();
			List<String> notUploadedStreams = new ArrayList<String>();
			long metaSize = 0;
			long screenshotsSize = 0;

			for (StampedText streamData : streams) {
				String stream = streamData.getName();
				boolean notify = false;
				String streamFile = StreamingService.getMetaFilePath(stream);
				File streamMeta = new File(streamFile);
				if (streamMeta.exists()) {
					streamsToNotify.add(streamFile);
					metaSize += calculateSize(streamMeta);
					notify = true;
				}
				String imagesPath = StreamingService.getImagesDirPath(stream);
				File imagesFold = new File(imagesPath);
				if (imagesFold.exists()) {
					notify = true;
					uploadedStreams.add(stream);
					long uploadSize = calculateSize(imagesFold);
					screenshotsSize += uploadSize;
					FileBatch batch;
					if (streamsWithImages.isEmpty()) {
						batch = new FileBatch(AppUtils.listOf(imagesPath),
								uploadSize);
						streamsWithImages.add(batch);
					} else {
						// images are grouped into batches of about 3 MB
						batch = streamsWithImages.get(streamsWithImages.size() - 1);
						// The size is checked before adding, so a batch keeps taking streams while
						// it holds at most 3145728 bytes and can end well above it. For example,
						// 3,000,000 plus a 1,000,000 stream gives a 4,000,000 batch.
						if (batch.getSize() <= 3145728L) {
							batch.addFile(imagesPath);
							batch.addSize(uploadSize);
						} else {
							batch = new FileBatch(AppUtils
									.listOf(imagesPath), uploadSize);
							streamsWithImages.add(batch);
						}
					}
				}
				// A stream with meta, images or both is listed here. uploadedStreams holds only
				// the ones with images.
				if (notify) {
					notUploadedStreams.add(stream);
				}
			}
			return new StreamGroups(notUploadedStreams, uploadedStreams,
					streamsToNotify, streamsWithImages, metaSize,
					screenshotsSize);
		} catch (Exception ex) {
			Logger2.errorWithCause("FileUtils", "getStreamsGroups err!", ex);
		}
		// Any failure yields null, which uploadStreams turns into -1.
		return null;
	}

	public static void writeStream(String src, OutputStream respStream)
			throws IOException {
		InputStream is = readStream(src);
		try {
			appendData(is, respStream);
		} finally {
			is.close();
		}
	}

	public static List<StampedText> listStreams() {
		String file = StreamingService.getStreamsDir();
		File streamsDir = new File(file);
		if (!streamsDir.exists())
			return new ArrayList<StampedText>();
		List<StampedText> streams = new LinkedList<StampedText>();
		File[] files = streamsDir.listFiles();
		if (files != null) {
			for (File item : files) {
				String stream = item.getName();
				long size = calculateSize(item);
				// Entry names are parsed as timestamps, and a non-numeric name throws
				// NumberFormatException out of this method.
				long ts = Long.parseLong(stream);
				// The flag is set for streams of 3145728 bytes or more.
				StampedText data = new StampedText(stream, size >= 3145728L, ts);
				streams.add(data);

			}
		}

		// Streams are sorted oldest first. uploadPendingStreams relies on this order to stop at
		// the latest stream.
		Collections.sort(streams, new Comparator<StampedText>() {
			@Override
			public int compare(StampedText o1, StampedText o2) {
				return AppUtils.compareLongs(o1.getTimestamp(), o2.getTimestamp());
			}
		});
		return streams;
	}

	public static boolean isOldStream(String stream) {
		try {
			String file = StreamingService.getStreamDir(stream);
			File streamFold = new File(file);
			if (streamFold.exists()) {
				long modified = streamFold.lastModified();
				// a stream is old when last modified more than a week ago
				return (Clock.currentTimeMillis() - modified) > 7 * 24 * 60 * 60 * 1000;
			}
		} catch (Exception ex) {
			Logger2.warn("FileUtils",
					"Error in isOldStreamFolder! Msg: " + ex.getMessage());
		}

		return false;
	}

	/**
	 * Children are removed first so each folder is empty when its own delete runs.
	 */
	public static void deleteFile(String file) {
		File src = new File(file);
		if (!src.exists())
			return;
		if (src.isDirectory()) {
			for (File item : src.listFiles()) {
				deleteFile(item.getPath());
			}
		}
		src.delete();
	}

	/**
	 * Appends one newline-terminated line and returns false if the write fails.
	 */
	public static boolean appendMetaLine(String content) {
		String file = StreamingService.getMetaDir();
		File f = new File(file);
		if (!f.exists())
			f.mkdirs();
		FileWriter fw;
		try {
			fw = new FileWriter(new File(file, "meta.stream"), true);
			fw.write(content);
			fw.write("\n");
			fw.flush();
			fw.close();
			return true;
		} catch (Exception e) {
			Logger2.errorWithCause("FileUtils", e.getMessage(), e);
		}
		return false;
	}

}
