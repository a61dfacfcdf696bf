/*
 * Checks a remote version manifest and brings the game's resource files up to date in the
 * background. On construction it records the installed app version and a base resource version
 * read from a bundled asset. HotUpdateTask, started by doLoadGame, fetches the manifest JSON,
 * reports app-update thresholds and queues each resource zip whose version is newer than the local
 * one. All queued zips are downloaded into a private downloads folder first. Then each zip is
 * extracted into gamePath, its version is saved to shared preferences and the zip is deleted.
 * Every stage reports progress or outcome to the hosting MainActivity through
 * callExternalInterface messages.
 */
package cn.pelnolia.hxqw;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class HotUpdate {

	private Context context = null;
	private String zipPath;
	private String gamePath;
	private String hotUpdateUrl = "";
	private String versionJsonUrl = "";

	/**
	 * Fallback resource version, kept when the bundled asset can't be read; the constructor
	 * otherwise replaces it with the asset's value.
	 */
	private int resVersion = 10000;
	private int appVersion = 1;
	/**
	 * Queue of zips to fetch, rebuilt by each doInBackground run and shared by the download and
	 * unzip passes, which walk it in the same order.
	 */
	private ArrayList<ResUpdateInfo> updateArr;

	public HotUpdate(Context context, String gamePath, String hotUpdateUrl, String versionJsonUrl) {
		this.context = context;
		this.hotUpdateUrl = hotUpdateUrl;
		this.versionJsonUrl = versionJsonUrl;
		// Downloaded zips go under the app's private files directory; the trailing slash lets zip
		// names be appended directly.
		this.zipPath = this.context.getApplicationContext().getFilesDir().getAbsolutePath() + "/downloads/";
		this.gamePath = gamePath;
		appVersion = getAppVersion(this.context);
		// Both lookups read through context, so they must follow its assignment above.
		resVersion = getResVersionByIni();

	}

	public class HotUpdateTask extends AsyncTask<Integer, Integer, String> {

		private String RESVERSION_KEY = "RESVERSION_KEY";
		private String RESVERSION_PREFERENCES = "resVersion";

		/**
		 * Returns the larger of the saved preference and the bundled version, so a saved value
		 * older than the asset is ignored; for example, saved 10003 and asset 10005 give 10005.
		 * Any parse error keeps the bundled value.
		 */
		private int getLocatResVersion() {
			int ilocatVersion = resVersion;
			try {

				SharedPreferences sp = context.getSharedPreferences(RESVERSION_PREFERENCES, Context.MODE_PRIVATE);
				sp.edit();
				String locatVersion = sp.getString(RESVERSION_KEY, "");
				int _locatVersion = 0;
				if (locatVersion != "") {
					_locatVersion = Integer.parseInt(locatVersion);
				}
				if (_locatVersion > ilocatVersion) {
					ilocatVersion = _locatVersion;
				}
			} catch (Exception e) {
				Log.i("", "Exception " + e.toString());
			}
			return ilocatVersion;
		}

		@Override
		protected String doInBackground(Integer... arg0) {
			// An empty string comes back on any network failure, which makes the JSONObject parse
			// below throw and routes to the json_error branch.
			String gameJson = getGameJson();

			boolean isUpdate = false;
			updateArr = new ArrayList<ResUpdateInfo>();
			try {
				((MainActivity) context).nativeAndroid.callExternalInterface("JAVA_Update_Check", "");
				int locatVersion = getLocatResVersion();

				JSONObject allUpdateDataObj = new JSONObject(gameJson);

				JSONObject appUpdateDataObj = allUpdateDataObj.getJSONObject("google");
				try {
					// The download link is optional; a missing key is skipped without a message.
					String forceUpdateUrl = appUpdateDataObj.getString("downloadUrl");
					((MainActivity) context).setForceUpdateUrl(forceUpdateUrl);
				} catch (Exception e) {
				}

  			    // The thresholds below are compared against this fixed value, not against the
  			    // version read from the package in the constructor.
  			    appVersion = 10000;// 内部版本号
				int localAppForceVersion = appUpdateDataObj.getInt("force");
				// A force threshold above the app version ends the task with no resource update,
				// and the prompt value is passed as the message argument; for example, force 10001
				// against 10000 returns here.
				if (localAppForceVersion > appVersion) {
					((MainActivity) context).nativeAndroid.callExternalInterface("JAVA_ForceUpdate_app", Integer.toString(appUpdateDataObj.getInt("prompt")));
					return "";
				}
				int localAppPromptVersion = appUpdateDataObj.getInt("prompt");
				// A prompt threshold only notifies the host; resource checking continues.
				if (localAppPromptVersion > appVersion) {
					((MainActivity) context).nativeAndroid.callExternalInterface("JAVA_PromptUpdate_app", Integer.toString(appUpdateDataObj.getInt("prompt")));
				}

				JSONObject resVersionDataObj = allUpdateDataObj.getJSONObject("resversion");
				Iterator<?> it = resVersionDataObj.keys();

				// Each key is a version number mapped to a zip name, and newer positive versions
				// are queued in key-iteration order, not sorted. A non-numeric key throws into the
				// json_error branch. Keeping versions positive leaves 0 free as the success value
				// of the download and unzip passes.
				while (it.hasNext()) {
					String keyStr = (String) it.next();
					int version = Integer.parseInt(keyStr);
					String zipName = resVersionDataObj.getString(keyStr);
					if (locatVersion < version && version > 0) {
						isUpdate = true;
						ResUpdateInfo updateInfo = new ResUpdateInfo(version, zipName);
						updateArr.add(updateInfo);
					}
				}
			} catch (Exception e) {
				// Any JSON or number-format problem, including an empty response, asks the host to
				// retry and returns before anything is downloaded.
				Log.i("EgretNative", "Exception " + e.toString());
				((MainActivity) context).nativeAndroid.callExternalInterface("JAVA_reUpdate", "");
				return "json_error";
			}

			if (isUpdate) {
				// Download and extraction run synchronously on this background thread.
				startHotUpdateDownload();
			} else {
				((MainActivity) context).nativeAndroid.callExternalInterface("JAVA_Update_NotUpdate", "");
			}

			return "";
		}


		/**
		 * Fetches the manifest with a blocking GET and returns its body, or an empty string on a
		 * non-200 status or any exception.
		 */
		public String getGameJson() {
			String result = "";
			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(versionJsonUrl);
				HttpResponse response = httpClient.execute(httpget);
				if (response.getStatusLine().getStatusCode() == 200) {
					Log.i("", "请求服务器端成功");
					InputStream in = response.getEntity().getContent();
					// Reads one byte at a time and appends each byte as a single char.
					int len = in.read();
					while (len != -1) {
						result += (char) len;
						len = in.read();
					}
					// InputStream转字节后，再转换为字符结果
					in.close(); // 关闭流
				} else {
					Log.i("", "请求服务器端失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("", "Exception");
			}
			Log.d("", "[" + result + "]");
			return result;
		}

		/*
		 * returns the version whose download failed, or 0 on success
		 */
		public int downLoadForHotUpdate() {
			// Downloads queued zips in order and stops at the first failure, so later zips are not
			// attempted; curLoadNum is the 1-based position sent with progress.
			int total = updateArr.size();
			int curLoadNum = 0;
			for (int i = 0; i < updateArr.size(); i++) {
				ResUpdateInfo updateInfo = updateArr.get(i);
				int version = updateInfo.version;
				String zipName = updateInfo.zipName;
				curLoadNum++;
				boolean isDown = downloadZip(version, zipName, curLoadNum, total);
				if (!isDown) {
					return updateInfo.version;
				}
			}

			return 0;
		}

		/*
		 * returns true if the zip was downloaded
		 */
		private boolean downloadZip(int version, String zipName, int curLoadNum, int total) {
			// zipName comes from the server manifest, so the canonical-path check below rejects
			// names such as ../x that would resolve outside the downloads folder.
			String targetSD = zipPath + zipName;
			String downLoadUrl = hotUpdateUrl + zipName;
			HttpURLConnection conn = null;
			try {
				File file = new File(targetSD);
				// 防止文件名跳出下载文件夹
				if (!file.getCanonicalPath().startsWith(new File(zipPath).getCanonicalPath() + File.separator)) {
					throw new Exception("");
				}
				URL url = new URL(downLoadUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
				// Can be -1 when the server sends no length; the value is forwarded unchanged in
				// progress messages.
				int totalLen = conn.getContentLength();
				try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					int length;
					int curLen = 0;
					// Progress is sent after every chunk as current-total-index-count; for
					// example, 8192-20000-1-3 after the first 8 KB of the first of three zips.
					while ((length = in.read(buffer)) > 0) {
						curLen += length;
						out.write(buffer, 0, length);
						sendDonwLoadInfo(curLen, totalLen, curLoadNum, total);
					}
				}
				return true;
			} catch (Exception e) {
				Log.e("", e.toString());
				// Any failure, including a rejected name or a timeout, makes the caller stop at
				// this version.
				return false;
			} finally {
				if (conn != null) {
					// The connection is released on both the success and the failure path.
					conn.disconnect();
				}
			}

		}

		public void sendDonwLoadInfo(int curDownLoad, int TotalLoad, int curLoadNum, int total) {
			String sendinfo = String.valueOf(curDownLoad) + "-" + String.valueOf(TotalLoad) + "-" + curLoadNum + "-" + total;
			((MainActivity) context).nativeAndroid.callExternalInterface("JAVA_Update_DonwLoadFile", sendinfo);
		}

		public void sendZipInfo(int curZipSize, int totalZipSize, int curUnZipNum, int totalUnZipNum) {
			// Uses the same dash-separated format as download progress, with extracted byte counts
			// in place of downloaded ones.
			String sendinfo = String.valueOf(curZipSize) + "-" + String.valueOf(totalZipSize) + "-" + curUnZipNum + "-" + totalUnZipNum;
			((MainActivity) context).nativeAndroid.callExternalInterface("JAVA_Update_Unzip", sendinfo);
		}

		/*
		 * returns the version whose unzip failed, or 0 on success
		 */
		private int unzipAllFile() {

			// Extracts queued zips in download order and stops at the first failure. After each
			// success the version is saved and the zip deleted, so progress from earlier zips is
			// kept. The saved version is that of the last zip extracted.
			int total = updateArr.size();
			int curUnZipNum = 0;

			for (int i = 0; i < updateArr.size(); i++) {
				ResUpdateInfo updateInfo = updateArr.get(i);
				String zipName = zipPath + updateInfo.zipName;
				curUnZipNum++;
				boolean isUnZip = unzip(zipName, gamePath, curUnZipNum, total);
				if (!isUnZip) {
					return updateInfo.version;
				}
				updateVersionCode(updateInfo.version);
				delFileOrDir(zipName);
			}
			return 0;
		}


		/*
		 * 解压一个zip文件
		 * 
		 * @param zip[String]：要解压的zip文件名字
		 */
		public boolean unzip(String zip, String targetPath, int curUnZipNum, int total) {
			// Makes two passes over the entries: the first sums uncompressed sizes for the
			// progress total, the second extracts. ZipEntry.getSize returns -1 for an unknown
			// size, which lowers the total.
			try (ZipFile zfile = new ZipFile(zip)) {
				Enumeration<?> zList = zfile.entries();
				ZipEntry ze = null;
				int totalZipLen = 0;
				while (zList.hasMoreElements()) {
					ze = (ZipEntry) zList.nextElement();
					totalZipLen += ze.getSize();
				}
				zList = zfile.entries();

				int readLen = 0;
				int naZipLen = 0;
				while (zList.hasMoreElements()) {
					ze = (ZipEntry) zList.nextElement();
					// An exception from any entry makes the whole zip report false; entries
					// already written stay in gamePath.
					readLen = unzipEntry(zfile, ze, targetPath);
					naZipLen += readLen;
					sendZipInfo(naZipLen, totalZipLen, curUnZipNum, total);

				}
			} catch (Exception e) {
				Log.e("", e.toString());
				return false;
			}
			return true;
		}

		/*
		 * 解压一个zip里面的一个文件
		 * 
		 * @param zfile[ZipFile]：zip文件 @param entry[ZipEntry]:zip里面的每个文件 @param
		 * outputDir[String]：要解压到的文件夹
		 */
		private int unzipEntry(ZipFile zfile, ZipEntry entry, String outputDir) throws Exception {
			// Returns the bytes written for this entry, or 0 for a directory.
			int zipRead = 0;
			try {
				// Backslash separators are normalised before joining, so entries stored with
				// Windows separators map to subfolders.
				File outputFile = new File(outputDir, androidPath(entry.getName()));
				// 防止条目路径跳出目标文件夹
				if (!outputFile.getCanonicalPath().startsWith(new File(outputDir).getCanonicalPath() + File.separator)) {
					throw new Exception("");
				}
				// Directory entries only create the folder. File entries also create their parent,
				// since an archive may omit directory entries.
				if (entry.isDirectory()) {
					makeRoot(outputFile);
					return 0;
				}

				makeRoot(outputFile.getParentFile());

				try (InputStream in = zfile.getInputStream(entry); FileOutputStream out = new FileOutputStream(outputFile)) {
					byte[] buffer = new byte[4096];
					int readLen = 0;
					while ((readLen = in.read(buffer, 0, 4096)) != -1) {
						out.write(buffer, 0, readLen);
						zipRead += readLen;
					}
				}

			} catch (Exception e) {
				Log.e("", e.toString());
				// Rethrown so that unzip treats the whole archive as failed.
				throw e;
			}

			return zipRead;
		}

		/**
		 * Stores the version as a string; commit writes synchronously, so the value is on disk
		 * before the zip is deleted.
		 */
		private void updateVersionCode(int version) {
			SharedPreferences sp = context.getSharedPreferences(RESVERSION_PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			String sversion = Integer.toString(version);
			editor.putString(RESVERSION_KEY, sversion);
			editor.commit();
		}

		/*
		 * android上的路径,把zip文件中的\\改成/
		 * 
		 * @param path[String]：路径
		 */
		private String androidPath(String path) {
			path = path.replace('\\', '/');
			return path;
		}

		/**
		 * Creates the directory and any missing parents; it throws only when the directory does
		 * not exist and mkdirs fails.
		 */
		private void makeRoot(File outputFile) throws Exception {
			if (!outputFile.exists()) {
				if (!outputFile.mkdirs()) {
					throw new Exception("");
				}
			}
		}

		boolean delFileOrDir(String filePath) {
			File file = new File(filePath);
			return delFileOrDir(file);
		}

		/**
		 * Deletes depth-first so each directory is already empty when delete is called on it;
		 * returns false when the path is absent or the final delete fails.
		 */
		boolean delFileOrDir(File file) {
			if (!file.exists())
				return false;

			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File f : files) {
					delFileOrDir(f); // 递规的方式删除文件夹
				}
			}

			return file.delete();
		}

		/**
		 * The download phase finishes completely before any extraction, so a failed download
		 * leaves gamePath unchanged. The return value is empty on every path; outcomes reach the
		 * host only as messages.
		 */
		String startHotUpdateDownload() {

			try {
				File file = new File(zipPath);
				// The downloads folder must exist before FileOutputStream can create files inside
				// it.
				makeRoot(file);
				int downLoadRet = downLoadForHotUpdate();
				if (downLoadRet != 0) {
					((MainActivity) context).nativeAndroid.callExternalInterface("JAVA_download_fail", Integer
							.toString(downLoadRet));
					return "";
				}
				int unZipRet = unzipAllFile();
				if (unZipRet != 0) {
					((MainActivity) context).nativeAndroid.callExternalInterface("JAVA_unzip_fail", "");
					return "";
				}
				((MainActivity) context).nativeAndroid.callExternalInterface("JAVA_Update_Over", "");

			} catch (Exception e) {
				Log.i("", "Exception " + e.toString());
			}
			return "";
		}

	}

	public void doLoadGame() {
		// Each call starts a new task, which rebuilds updateArr.
		new HotUpdateTask().execute();
	}

	/**
	 * Reads the resversion property from the bundled resVersion.txt asset. A missing file, a
	 * missing key (null makes parseInt throw) or a non-number keeps the 10000 default.
	 */
	private int getResVersionByIni() {

		int r_resVersion = resVersion;
		try {

			Properties properties = new Properties();

			// 读取资源版本文件resVersion.txt
			InputStream inputStream = context.getAssets().open("resVersion.txt");
			properties.load(inputStream);
			inputStream.close();

			String value = properties.getProperty("resversion");

			if (value != "") {
				r_resVersion = Integer.parseInt(value);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return r_resVersion;
	}

	/**
	 * From API 28 the long version code is read and narrowed to int; older releases use the int
	 * field. Returns 0 if the lookup fails.
	 */
	public int getAppVersion(Context context) {
		int versionCode = 0;
		try {
			// 获取软件版本类，0代表获取版本信息
			PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				versionCode = (int) packageInfo.getLongVersionCode();
			} else {
				versionCode = packageInfo.versionCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * One queued update: the resource version and the zip name, which is appended to both the
	 * download URL base and the downloads folder.
	 */
	public class ResUpdateInfo {
		public int version;
		public String zipName;

		public ResUpdateInfo(int aversion, String azipName) {
			this.version = aversion;
			this.zipName = azipName;
		}
	}

}
