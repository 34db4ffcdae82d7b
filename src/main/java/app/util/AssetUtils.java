/*
 * Reads bundled assets through AppConfig.appContext, which must be set first: copies them to
 * files, decodes images or XML drawables, or reads whole text files. Most errors are logged and
 * turned into a fallback return value (empty string, null or false) rather than thrown.
 */
package app.util;

import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParserException;

public class AssetUtils {

	/**
	 * Copies in 1 KB chunks. The streams are closed on an error too.
	 */
	public static void copyAsset(String folder, String name, String destIn) {
		try (InputStream is = AppConfig.appContext.getAssets().open(folder+"/"+name);
				OutputStream os = new FileOutputStream(destIn)) {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			os.flush();
		} catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Picks the decoder by extension: .png and .jpg decode from the stream, while .xml goes
	 * through a resource XML parser at "assets/"+fileName. Other extensions, a missing file, or an
	 * XML parse error all return null.
	 */
	public static Drawable loadDrawable(String fileName) {
		if (fileName == null)
			return null;
		InputStream asset = null;
		Drawable imgResult = null;
		try {
			asset = AppConfig.appContext.getAssets().open(fileName);
			if (fileName.endsWith(".png") || fileName.endsWith(".jpg")) {
				imgResult = Drawable.createFromStream(asset, null);
			}
			if (fileName.endsWith(".xml")) {
				XmlResourceParser parser = AppConfig.appContext.getAssets().
					openXmlResourceParser("assets/"+fileName);
				imgResult = Drawable.createFromXml(AppConfig.appContext.getResources(), parser);
				parser.close();
			}
			asset.close();
			return imgResult;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return imgResult;
		} catch (IOException ex) {
			return null;
		}
	}

	/**
	 * Returns "" when the asset can't be opened.
	 */
	public static String readAssetText(String fileName) {
		String result = "";
		InputStream asset = null;
		try {
			asset = AppConfig.appContext.getAssets().open(fileName);
			// The buffer size comes from available() and is filled by a single read; the bytes
			// decode with the platform default charset.
			int size = asset.available();
			byte[] bytes = new byte[size];
			asset.read(bytes);
			asset.close();
			result = new String(bytes);
			return result;
        } catch (IOException e) {
			e.printStackTrace();
			return result;
		}
	}

	/**
	 * Tests existence by opening and closing the asset; any failure gives false and a logged stack
	 * trace.
	 */
	public static boolean assetExists(String fileName) {
		boolean assetOpened = false;
		try {
			InputStream asset = AppConfig.appContext.getAssets().open(fileName);
			asset.close();
			assetOpened = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return assetOpened;
	}


	/**
	 * Falls back to defaultName only when name can't be opened; if both fail, returns "".
	 */
	public static String readAssetTextOrDefault(String name, String defaultName) {
		String result = "";
		if (!assetExists(name)) {
			name = defaultName;
		}
		InputStream asset = null;
		try {
			asset = AppConfig.appContext.getAssets().open(name);
			int size = asset.available();
			byte[] bytes = new byte[size];
			asset.read(bytes);
			asset.close();
			result = new String(bytes);
			return result;
        } catch (IOException e) {
			e.printStackTrace();
			return result;
		}
	}




}
