package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * The picked and captured package photos, kept as files in one folder of the app's cache, the
 * same for every instance.
 */
public class ImageFileManager {
	public File folder;

	public ImageFileManager() {
		folder = new File(ContextInstaller.getContext().getCacheDir(), "images");
	}

	/**
	 * The file of that name in the folder, which is created if missing.
	 */
	public File getFile(String name) {
		folder.mkdirs();
		return new File(folder, name);
	}

	public String newFileName() {
		return "image_" + UUID.randomUUID() + ".jpg";
	}

	/**
	 * Deletes every file in the folder.
	 */
	public void clear() {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * The bytes of the named file, or null when there is no such file.
	 */
	public byte[] encode(String name) throws IOException {
		File file = new File(folder, name);
		if (!file.isFile()) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
