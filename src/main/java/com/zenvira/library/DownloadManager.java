/*
 * Queues HTTP downloads keyed by source URL and runs at most two at a time, each on its own
 * background thread, so callers can poll progress as text. Callers add requests, and
 * scheduleDownloads posts waiting ones to the activity's UI thread, where start() creates the
 * worker. The worker streams a file to a temporary name and renames it, or decodes an image to PNG
 * with an optional thumbnail, then records the result and calls scheduleDownloads again to fill
 * the freed slot. The request list is shared across threads and guarded by its own monitor, while
 * per-request status fields are volatile and "updated" flags tell pollers that something changed.
 */
package com.zenvira.library;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadManager {
	private static String TAG = "Downloader";
	
	private Activity activity = null;
	/**
	 * Cap on concurrent downloads that scheduleDownloads enforces by counting active requests plus
	 * those it has just posted.
	 */
	private int maxActive = 2;
	/**
	 * Manager-level change flag, set when requests are added, removed or bulk-reset;
	 * isDownloadUpdated reads and clears it.
	 */
	private volatile boolean updated = false;
	/**
	 * Shared by every file download through the process-wide CookieHandler, so cookies set by one
	 * server response are sent on later requests; clearCookies empties it.
	 */
	private CookieManager cookieManager = new CookieManager();

	/**
	 * When true, each finished worker removes every finished request from the list, not just its
	 * own.
	 */
	public boolean resetWhenDone = false;
	/**
	 * External storage root plus ".Downloads" and a trailing separator, so a file name can be
	 * appended directly.
	 */
	public String downloadDir = "";

	/**
	 * One queued URL and its live state; worker threads write the volatile fields while pollers
	 * read them from other threads.
	 */
	private class DownloadRequest {
		public String url;
		public String path;
		public String thumbnailPath;
		public String eventName;

		private DownloadTask task = null;

		public volatile String errorMessage = "";
		public volatile int statusCode = 0;
		public volatile long totalBytes = 0;
		public volatile long downloadedBytes = 0;
		/**
		 * Set to 1 on start, 1 to 99 while streaming and 100 only after success, so 100 always
		 * means completed.
		 */
		public volatile int progress = 0;

		public volatile boolean updated = false;

		public boolean started = false;
		public boolean isImage = false;
		public int thumbnailSize = 0;

		public volatile boolean cancelled = false;

		// We are active if we started, are not done and don't have any errors
		boolean isActive() {
			if (started && progress < 100 && statusCode == 0 && errorMessage.length() == 0 && !cancelled)
				return true;
			return false;
		}

		// We are finished if we have an error, status code or are done
		boolean isFinished() {
			if (statusCode != 0 || errorMessage.length() > 0 || cancelled)
				return true;
			return false;
		}

		/**
		 * Runs on the UI thread via scheduleDownloads; the started check covers a request that was
		 * posted twice because it still looked waiting when a second scheduling pass ran.
		 */
		void start() {
			if (started) {
				Logger.error(TAG, "Attempted re-download of "+this.url);
				return;
			}
			// resetDownload removed this request after the start was posted.
			if (cancelled)
				return;

			Logger.debug(TAG, "Starting new download of "+this.url);		
			started = true;
			statusCode = 0;
			progress = 1;
			task = new DownloadTask(activity, this);

			Thread thread = new Thread(task);
			// Priority 3 is below Thread.NORM_PRIORITY (5), so downloads yield to normal-priority
			// threads.
			thread.setPriority(3);
			thread.start();
			updated = true;
		}
		
		// Returns true if we are waiting to be dispatched
		boolean isWaiting() {
			// A request that is neither waiting, active nor finished does not exist: the three
			// states are split by started, the error and status fields, and cancelled.
			return (started == false && statusCode == 0 && errorMessage.length() == 0 && !cancelled);
		}
	}

	/**
	 * Holds DownloadRequest objects and is used as the lock for every list access; Java monitors
	 * are reentrant, so a method already holding it may call findDownload.
	 */
	private ArrayList downloads = new ArrayList();

	public DownloadManager(Activity a) {
		activity = a;
		downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + ".Downloads" + File.separatorChar;
	}
	
	public void clearCookies() {
		int n = cookieManager.getCookieStore().getCookies().size();
		if (n > 0) {
			Logger.info(TAG, "Deleting " + n + " cookies");
			cookieManager.getCookieStore().removeAll();
		} else {
			Logger.debug(TAG, "No cookies to delete");
		}
	}

	public void clearDownloadUpdated() {
		Logger.debug(TAG, "Java::clearDownloadUpdated");
		// Clears only flags; statuses, progress and list membership are kept.
		updated = false;
		synchronized (downloads) {
			Iterator<DownloadRequest> iter = downloads.iterator();
			while (iter.hasNext()) {
				DownloadRequest request = iter.next();
				if (request.updated)
					request.updated = false;
			}
		}
	}

	/**
	 * Returns the first request with an equal URL, or null; because the request methods reject
	 * duplicates, at most one request per URL is expected.
	 */
	public DownloadRequest findDownload(String sourceUrl) {
		synchronized (downloads) {
			Iterator<DownloadRequest> iter = downloads.iterator();
			while (iter.hasNext()) {
				DownloadRequest request = iter.next();
				if (sourceUrl.equals(request.url)) {
					return request;
				}
			}
		}

		return null;
	}
	
	/**
	 * Builds one line per request as "statusCode,progress,reset,url"; e.g. a download at 42% with
	 * a pending change gives "0,42,1,<url>", and a 404 gives "404,1,1,<url>" once it is reported.
	 * Reading clears each request's flag, so the reset column is 1 only on the first poll after a
	 * change.
	 */
	public String getDownloads() {
		Logger.debug(TAG, "Java::getDownloads");
		
		String result = "";
		
		synchronized(downloads) {
			Iterator<DownloadRequest> iter = downloads.iterator();
			while (iter.hasNext()) {
				DownloadRequest request = iter.next();
				
				int reset = 0;
				if (request.updated) reset = 1;
				
				String status = request.statusCode + "," + request.progress + "," + reset + "," + request.url + "\n";
				result = result + status;
				request.updated = false;
			}
		}
		
		Logger.debug(TAG, "Java::getDownloads done - " + result);
		return result;
	}

	public int countActive() {
		int result = 0;
		synchronized (downloads) {
			Iterator<DownloadRequest> iter = downloads.iterator();
			while (iter.hasNext()) {
				DownloadRequest r = iter.next();
				if (r.isActive())
					result++;
			}
		}
		return result;
	}
	
	public int countWaiting() {
		int result = 0;
		synchronized (downloads) {
			Iterator<DownloadRequest> iter = downloads.iterator();
			while (iter.hasNext()) {
				DownloadRequest r = iter.next();
				if (r.isWaiting())
					result++;
			}
		}
		
		return result;
	}

	/**
	 * The manager flag is consumed by this call, but request flags are only inspected and stay set
	 * until getDownloads or clearDownloadUpdated clears them.
	 */
	public boolean isDownloadUpdated() {
		// Two stage lookup for performance
		if (updated) {
			updated = false;
			return true;
		} else {
			synchronized (downloads) {
				Iterator<DownloadRequest> iter = downloads.iterator();
				while (iter.hasNext()) {
					DownloadRequest r = iter.next();
					if (r.updated) {
						Logger.debug(TAG, "Java::isDownloadUpdated - YES");
						return true;
					}
				}
			}
		}

		return false;
	}
	
	public boolean isDownloading() {
		Logger.debug(TAG, "Java::isDownloading");
		synchronized (downloads) {
			Iterator<DownloadRequest> iter = downloads.iterator();
			while (iter.hasNext()) {
				DownloadRequest r = iter.next();
				if (r.isActive()) return true;
			}
		}
		return false;
	}

	public void requestDownload(String sourceUrl, String targetFile) {
		requestDownloadWithEvent(sourceUrl, targetFile, "");
	}

	/**
	 * Duplicate URLs are ignored even if the earlier request has finished or failed, so a retry
	 * needs resetDownload or resetFinishedDownloads first.
	 */
	public void requestDownloadWithEvent(String sourceUrl, String targetFile, String eventName) {
		if (findDownload(sourceUrl) != null) {
			Logger.debug(TAG, "Java::requestDownload already issued");
			return;
		}

		Logger.debug(TAG, "Java::requestDownload " + sourceUrl + " to " + targetFile);

		DownloadRequest request = new DownloadRequest();
		request.url = sourceUrl;
		request.path = targetFile;
		request.eventName = eventName;

		synchronized (downloads) {
			// Added as waiting, with started false and status 0, so the scheduleDownloads call
			// below can pick it up at once if a slot is free.
			downloads.add(request);
		}

		scheduleDownloads();
		updated = true;
	}
	
	/**
	 * Uses the same queue and limit as files, but the worker takes the image path, which decodes
	 * and re-encodes the content rather than copying bytes.
	 */
	public void requestImage(String sourceUrl, String targetFile, String thumbFile, int thumbSize, String eventName) {
		if (findDownload(sourceUrl) != null) {
			Logger.debug(TAG, "Java::requestImage already issued");
			return;
		}

		Logger.debug(TAG, "Java::requestImage " + sourceUrl + " to " + targetFile);

		DownloadRequest request = new DownloadRequest();
		request.url = sourceUrl;
		request.path = targetFile;

		request.isImage = true;
		request.thumbnailPath = thumbFile;
		request.thumbnailSize = thumbSize;
		request.eventName = eventName;
		
		synchronized(downloads) {
			downloads.add(request);
		}
		
		scheduleDownloads();
	}

	/**
	 * Removes requests with a status code, error or cancel flag, which includes successes since
	 * they hold status 200; waiting and active ones stay.
	 */
	public void resetFinishedDownloads() {
		Logger.debug(TAG, "Java::resetAllFinished resetting finished downloads");
		int resetCount = 0;
		int totalCount = 0;
		synchronized (downloads) {
			totalCount = downloads.size();
			Iterator<DownloadRequest> iter = downloads.iterator();
			while (iter.hasNext()) {
				DownloadRequest request = iter.next();
				if (request.isFinished()) {
					resetCount++;
					iter.remove();
				}
			}
		}
		Logger.debug(TAG, "Java::resetAllFinished reset " + resetCount + " downloads leaving " + totalCount);
	}

	/**
	 * Cancelling a running download only sets the flag; the worker notices it between reads,
	 * deletes its temp file and exits, while the record is removed here at once.
	 */
	public void resetDownload(String sourceUrl) {
		Logger.debug(TAG, "Java::resetDownload removing download " + sourceUrl);
		synchronized (downloads) {
			DownloadRequest request = findDownload(sourceUrl);
			if (request == null) {
				Logger.warning(TAG, "Java::resetDownload failed to find request for " + sourceUrl);
				return;
			}

			// Mark it cancelled so a start() already posted to the UI thread does nothing, and an
			// existing task stops and cleans up after itself.
			request.cancelled = true;
			if (request.task != null) {
				Logger.debug(TAG, "Java::resetDownload marked as cancelled for " + sourceUrl);
			}

			downloads.remove(request);
		}

		updated = true;
	}

	/**
	 * Counts are taken before locking the list, so another thread may change them in between; the
	 * break below still limits each pass to maxActive minus activeCount new posts. Example: with
	 * maxActive 2, one active and three waiting, one request is posted and the loop stops at 1+1
	 * >= 2.
	 */
	public void scheduleDownloads() {
		int activeCount = countActive();
		int waiting = countWaiting();

		if (activeCount >= maxActive) {
			Logger.debug(TAG, "Waiting for active downloads to finish (Active: " + activeCount + " Max: " + maxActive + " Waiting: " + waiting + ")");
			return;
		}
		
		Logger.debug(TAG, "Scheduling next batch of downloads (Active: "+activeCount+" Max: "+maxActive+" Waiting: "+waiting+")");

		int scheduled = 0;

		synchronized (downloads) {
			Iterator<DownloadRequest> iter = downloads.iterator();
			while (iter.hasNext()) {
				final DownloadRequest request = iter.next();

				if (request.isWaiting()) {
					Logger.debug(TAG, "Start new async request for " + request.url);

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								request.start();
							} catch (Exception exc) {
								Logger.error(TAG, "Java::Exception DownloadTask: " + exc.getMessage());
								// A failure to start is mapped to status 1 unless a real HTTP
								// error is already set, so isFinished reports it and the slot
								// frees.
								if (request.statusCode == 0 || request.statusCode == HttpURLConnection.HTTP_OK) {
									request.statusCode = 1;
								}
								request.errorMessage = exc.getMessage();
								request.task = null;
							}
						}
					});

					scheduled++;
					if (activeCount+scheduled >= maxActive) {
						break;
					}
				}
			}
		}

		Logger.debug(TAG, "Started "+scheduled+" download(s)");
	}

	/**
	 * Runs on a background thread for one request and writes its outcome back into that request's
	 * fields.
	 */
	private class DownloadTask implements Runnable {
		private Context context;
		private DownloadRequest request;

		public DownloadTask(Context context, DownloadRequest req) {
			this.context = context;
			this.request = req;
		}


		// Downloads an image, saves it as PNG and optionally saves a scaled thumbnail
		private String downloadImage() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpUriRequest httpRequest = new HttpGet(request.url);

				HttpResponse response = httpClient.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				// Buffering reads the whole body into memory, which gives a known content length
				// even when the server sent none.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
				// The body is buffered, so the client's connections can be closed now.
				httpClient.getConnectionManager().shutdown();

				request.totalBytes = bufHttpEntity.getContentLength();

				Logger.debug(TAG, "Received response for photo with content length: " + request.totalBytes);

				// An empty or unsized body is treated as failure without decoding.
				if (request.totalBytes > 0) {
					InputStream inputStream = bufHttpEntity.getContent();
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

					if (bitmap != null) {
						File file = new File(request.path);
						FileOutputStream out = new FileOutputStream(file);
						// PNG is lossless, so Android ignores the quality argument of 60 here.
						bitmap.compress(Bitmap.CompressFormat.PNG, 60, out);
						out.close();
						Logger.debug(TAG, "Saved photo to: " + file.getAbsolutePath());

						if (request.thumbnailPath != null && request.thumbnailPath.length() > 0) {
							if (request.thumbnailSize > 0) {
								// The thumbnail is forced to a square of thumbnailSize on both
								// sides, so non-square images are stretched or squashed.
								Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, request.thumbnailSize, request.thumbnailSize, true);
								if (thumbnail != null) {
									File thumbnailFile = new File(request.thumbnailPath);
									FileOutputStream thumbnailOut = new FileOutputStream(thumbnailFile);
									thumbnail.compress(Bitmap.CompressFormat.PNG, 60, thumbnailOut);
									thumbnailOut.close();
									Logger.debug(TAG, "Saved thumbnail " + request.thumbnailSize + "x" + request.thumbnailSize
											+ " to: " + thumbnailFile.getAbsolutePath());
									// createScaledBitmap may return the source bitmap itself when
									// sizes match, so recycling it here would break the full image
									// recycled below.
									if (thumbnail != bitmap) {
										thumbnail.recycle();
									}
								} else {
									request.errorMessage = "Failed to create thumbnail photo.";
								}
							}
						}

						bitmap.recycle();
					} else {
						request.errorMessage = "Failed to retrieve photo.";
					}

					inputStream.close();
				} else {
					request.errorMessage = "Failed to download image.";
				}
			} catch (ClientProtocolException e) {
				request.errorMessage = "Error fetching user photo: " + e.getMessage();
			} catch (IOException e) {
				request.errorMessage = "Error fetching user photo: " + e.getMessage();
			} catch (Exception e) {
				request.errorMessage = "Error fetching user photo: " + e.getMessage();
			}

			if (request.errorMessage != null) {
				Logger.error(TAG, request.errorMessage);
			}

			// An empty string means success to run(), since errorMessage starts as "" and only
			// failure paths assign it.
			return request.errorMessage;
		}

		private String downloadFile() {
			// Prevent the phone from going to sleep during the download (this can be long and painful)
			PowerManager.WakeLock wakeLock = null;
			// The wake lock is optional; without the permission the download still runs but the
			// device may sleep during it.
			if (context.checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
				wakeLock.acquire();
			}

			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				// Sets the process-wide cookie handler on every call so HttpURLConnection uses
				// this manager's cookie store.
				CookieHandler.setDefault(cookieManager);

				URL url = new URL(request.url);
				String userInfo = url.getUserInfo();

				// Determine if this is a URL with embedded user name and password
				if (userInfo != null && userInfo.length() > 0) {
					// Re-create the URL without the user info
					url = new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getFile());

					Logger.debug(TAG, "Created New URL: [" + url.toString() + "] with user info");

					// Look for a ":" inside the user info. This is how we separate user/name
					// and the optional password.
					final int colonIndex = userInfo.indexOf(":");

					// A colon at index 0 means an empty user name, and no colon means no password;
					// in both cases no Authenticator is set and the request goes without
					// credentials.
					if (colonIndex > 0) {
						// Split into user name and password
						final String user = URLDecoder.decode(userInfo.substring(0, colonIndex), "UTF-8");
						final String password = URLDecoder.decode(userInfo.substring(colonIndex + 1), "UTF-8");

						// And stash them away in a "pending" request for our Authenticator to use.
						// The Authenticator is process-wide, so it answers only this URL's host.
						final String host = url.getHost();
						Authenticator.setDefault(new Authenticator() {
							// Counts answers so the credentials are offered once; a second
							// challenge gets null and the connection sees the server's rejection
							// instead of retrying forever.
							int attempts = 0;
							@Override
							protected PasswordAuthentication getPasswordAuthentication() {
								if (attempts > 0 || !host.equalsIgnoreCase(getRequestingHost()))
									return null;
								attempts++;
								Logger.debug(TAG, "Authenticator being used for user [" + user + "] try #"+attempts);
								return new PasswordAuthentication(user, password.toCharArray());
							}
						});
					}
				}

				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// Any other code, including redirects not followed automatically, ends the
				// download with that code kept in statusCode.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// getContentLength returns -1 when the length is unknown, which skips the
					// progress updates below and leaves progress at 1 until completion.
					request.totalBytes = connection.getContentLength();
					Logger.debug(TAG, "Server returned: " + connection.getResponseCode() + " total size reported: " + request.totalBytes);

					// Writing to "<path>.temp" keeps a partial file from appearing under the final
					// name until the rename succeeds.
					File file = new File(request.path.concat(".temp"));
					input = connection.getInputStream();
					output = new FileOutputStream(file);

					Logger.debug(TAG, "Created temp file " + file.getPath() + " for download of content length: " + request.totalBytes);

					final int BUFFER = 4096;
					byte data[] = new byte[BUFFER];
					int count;
					request.downloadedBytes = 0;

					while ((count = input.read(data)) != -1) {
						// When a user exits a page (or a number of other circumstances) we
						// can cancel the download while it is processing. When this happens
						// we should just delete the file and get out. Our DownloadManager
						// will remove the placeholder record
						if (request.cancelled) {
							// close the output stream
							if (output != null) {
								output.close();
								boolean deleted = file.delete();
								Logger.info(TAG, "User cancelled download. Deleting temp file = "+deleted);
								return "User cancelled";
							}
						}

						request.downloadedBytes += count;

						if (request.totalBytes > 0) {

							// We do a trick here to monitor progress that allows
							// us to have a minimal 1% completion even with large files
							// and that also ensures we never get to 100% before
							// we are done downloading (1%-99%)
							int percent = (int) ((request.downloadedBytes * 100) / request.totalBytes);
							if (percent < 1)
								percent = 1;
							if (percent > 99)
								percent = 99;

							// The flag is set only when the integer percentage changes, so pollers
							// see at most about 99 progress changes per download.
							if (request.progress != percent) {
								request.progress = percent;
								request.updated = true;
							}
						}

						output.write(data, 0, count);
					}

					output.close();

					// Log an error if the file doesn't match the expected size
					if (request.downloadedBytes != file.length()) {
						Logger.warning(TAG, "Downloaded file appears corrupt " + request.downloadedBytes + " != " + file.length());
					}

					// Rename the file from "x.temp" to the final name once downloaded successfully
					String fullpath = file.getPath();
					// Strips the last ".temp", recovering request.path; lastIndexOf keeps a
					// ".temp" inside the original name intact.
					String path = fullpath.substring(0, fullpath.lastIndexOf(".temp"));
					Logger.debug(TAG, "Renaming temp file " + file.getPath() + " to " + path);
					boolean moved = file.renameTo(new File(path));
					if (!moved) {
						Logger.error(TAG, "Failed to rename temp file to " + path);
						return "Failed to rename temp file to " + path;
					} else {
						Logger.debug(TAG, "Download of file successful. Filename: " + path + " Size: " + request.downloadedBytes);
					}

					return null;
				} else {
					// Kept as the real HTTP code, so run() does not replace it with 1.
					request.statusCode = connection.getResponseCode();
					Logger.error(TAG, "Response for URL " + url + " failed with " + request.statusCode);
					return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
				}

			} catch (Exception e) {
				Logger.error(TAG, "Exception: " + e.getMessage());
				// Returns the exception's class and message as the error text; statusCode stays 0
				// here and run() turns it into 1.
				return e.toString();
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
					if (connection != null)
						connection.disconnect();
				} catch (IOException ignored) {
				}

				// Release the wakelock if we were able to acquire one
				if (wakeLock != null)
					wakeLock.release();
			}
		}

		@Override
		public void run() {
			String downloadError;
			if (!request.isImage) {
				downloadError = downloadFile();
			} else {
				downloadError = downloadImage();
			}
			
			if (downloadError != null && downloadError.length() > 0) {
				request.errorMessage = downloadError;
				if (request.statusCode == 0 || request.statusCode == HttpURLConnection.HTTP_OK) {
					request.statusCode = 1;
				}
				Logger.error(TAG, "onPostExecute: Error: " + request.statusCode);
			} else {
				request.progress = 100;
				request.statusCode = HttpURLConnection.HTTP_OK;
				Logger.debug(TAG, "onPostExecute: Success");
				
				if (request.eventName != null && request.eventName.length() > 0)
					CoreActivity.dispatchCustomEvent(request.eventName);
			}

			request.updated = true;
			
			if (resetWhenDone) {
				resetFinishedDownloads();
				updated = true;
			}

			// Called after the final state is set so countActive no longer counts this request and
			// a waiting one can take its slot.
			scheduleDownloads();
		}
	}
}
