/*
 * Downloads a file over HTTP into a directory, resuming a partial file with a Range request, and
 * checks its MD5. For the "zip" and "main" types the file goes to a fixed ".dload" name, is
 * unpacked into a tmp folder under the app's .platformcache, its plain files are copied up one
 * level, the version is saved through GameUtilBuild and the ".dload" suffix is dropped. A pid
 * stored in shared preferences and the static downloadMap, keyed by fileName, stop a second run of
 * the same download. Both are cleared when run ends unless a retry thread has taken them over. The
 * static retry counters and readyCount are shared by every instance.
 */
package com.galtenor.kxqp.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Download thread
 *
 */
public final class DownloadThread extends Thread {
    private Context context = null;
    String url;
    String fileName;
    String saveDir;
    String savePath;
    String md5;
    String type;
    String version;
    boolean force;
    
    String size;
    
    /**
     * Entries being downloaded in this process, keyed by fileName; every access is synchronized on
     * the map itself.
     */
    private static final Map downloadMap = new HashMap();

    /**
     * Count of ready jars found in one completion pass; it is set back to 0 whenever a pass does
     * not reach 2.
     */
    private static int readyCount = 0;
    /**
     * Retries already made after MD5 mismatches, per type; a success or a third mismatch in a row
     * sets the counter back to 0.
     */
    public static int zipRetries = 0; 
    public static int mainRetries = 0;
    
    public DownloadThread(Context context,String url, String fileName, String dir, String md5, String type, String version, boolean force, String size){
    	this.context=context;
        this.url = url; 
        this.fileName = fileName;
        this.saveDir = dir;
        this.md5 = md5;
        // savePath is used as is only for types other than "zip" and "main"; those write to a
        // fixed name in the same directory.
        this.savePath = dir + File.separator +  fileName;
        this.type = type;
        this.version = version;
        this.force = force;
        
        this.size = size;

        Log.d("LBDJT", "url:" + url + " fileName:" + fileName + "  dir:" + dir
                + " md5" + md5 + " savePathOrigin" + this.savePath + " type"
                + type + " version" + version + " force" + force + " size"
                + size);
    }
    
    
	/**
	 * Extracts every entry of the zip below outputDirectory. Each file is written first to
	 * "<name>.tmp" and renamed only after its streams are copied and closed, so a failed copy does
	 * not leave a partial file under the real name. Directory entries get a single-level mkdir,
	 * while the parents of files are created with mkdirs.
	 */
	private static void unzip(File file, String outputDirectory) throws IOException {
		// Create zip file object, create lower folder
		if(!outputDirectory.endsWith(File.separator)){
			outputDirectory = outputDirectory + File.separator;
		}
		ZipFile zipFile = new ZipFile(file);
		try {
			Enumeration<?> enumeration = zipFile.entries();
			ZipEntry zipEntry = null;
			byte[] b = new byte[1024];
			while (enumeration.hasMoreElements()) {
				zipEntry = (ZipEntry) enumeration.nextElement();
				// Checked before anything is written, so one entry that escapes the directory
				// stops the whole extraction with a ZipException.
				checkEntryInside(outputDirectory, zipEntry.getName());

				if (zipEntry.isDirectory()) {
					// To deal with the inner folder in the folder
					String subPath = outputDirectory + zipEntry.getName();
					File subFile = new File(subPath);
					subFile.mkdir();
				} else {
					// Build output stream
					File parent = (new File(outputDirectory + zipEntry.getName())).getParentFile();
					if (!parent.exists()) {
						// Build the folder
						parent.mkdirs();
					}
					OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputDirectory + zipEntry.getName() + ".tmp"));
					// Using the existing stream to build input stream
					InputStream inputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
					int len = 0;
					try {
						while ((len = inputStream.read(b, 0, 1024)) != -1) {
							outputStream.write(b, 0, len);
						}
						outputStream.flush();
					} finally {
						// Close the input and output stream
						outputStream.close();
						inputStream.close();
					}
				
					File tmpFile = new File(outputDirectory + zipEntry.getName() + ".tmp");
					File origFile = new File(outputDirectory + zipEntry.getName());
					tmpFile.renameTo(origFile);
				}
			}
		} finally {
			zipFile.close();
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved first. The prefix test
	 * adds a trailing separator: with base /d/vm, the entry "../vm2/x" resolves to /d/vm2/x, which
	 * starts with "/d/vm" but not with "/d/vm/", and so it is rejected.
	 */
	private static void checkEntryInside(String outputDirectory, String entryName) throws IOException {
		File base = new File(outputDirectory).getCanonicalFile();
		File target = new File(outputDirectory + entryName).getCanonicalFile();
		if (!target.equals(base) && !target.getPath().startsWith(base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator)) {
			throw new ZipException("Entry outside target directory: " + entryName);
		}
	}
    
    @Override
    public final void run() {

        // Preference key that holds the pid of the process downloading this type.
        String keyDownloading = "";
        if(type.equals("zip")) {
        	keyDownloading = "zipDownloading";
        } else if(type.equals("main")) {
        	keyDownloading = "mainDownloading";
        }
                      
        int pid = android.os.Process.myPid();
        int savedPid = context.getSharedPreferences("excl_lb_kxqp", Context.MODE_MULTI_PROCESS).getInt(keyDownloading, -1);
        // A match means this process already recorded a download of this type, so run stops at
        // once. A retry thread gets past this check because the key is removed before it starts.
        boolean downloading = pid == savedPid;
        
        Log.d("LBDJT", "downloading:" + downloading + " " + "prefKey:"
                + keyDownloading);
        
        if (!downloading) {
        	context.getSharedPreferences("excl_lb_kxqp", Context.MODE_PRIVATE).edit().putInt(keyDownloading, pid).commit();
			
			// Second guard inside the process: a fileName already in the map means another thread
			// holds it. Returning here happens before the try block, so its finally does not clear
			// that thread's entry.
			synchronized (downloadMap) {
				if (downloadMap.containsKey(fileName)) {
					Log.d("LBDJT", "already in map " + fileName);
					return;
				} else {
					DownloadTask task = new DownloadTask(type, force, url,
							version, size, md5);
					downloadMap.put(fileName, task);
					Log.d("LBDJT", "put into downloadMap " + fileName);
				}
			}
        } else {
        	return;
        }
		
		byte[] buf = new byte[1024];
		boolean retried = false;
        String packageName=context.getPackageName();
		try {
            File saveDirFile = new File(saveDir);
			boolean mkSuccess = saveDirFile.mkdirs();
            Log.d("LBDJT", "mkSuccess:" + mkSuccess);
			if (saveDirFile.isDirectory()){
				try{

					// Gives the download directory owner-only access; if the chmod process cannot
					// be started, the download stops.
					Runtime.getRuntime().exec(new String[] {"chmod", "700", saveDir});
				}
				catch(IOException e){
					e.printStackTrace();
					Log.e("LBDJT", "create_dir_failed");
                    return;
				}

                boolean downloaded = false;
                int startSize = 0;
                String realSavePath = savePath;
                // zip and main always download to vm.zip.dload or main.zip.dload, so a partial
                // file survives between runs and can be resumed.
                if (type != null && (type.equals("zip") || type.equals("main"))) {
                    if (type.equals("zip")) {
                    	realSavePath = saveDir + File.separator + "vm.zip" + ".dload";
                    } else if ( type.equals("main")) {
                    	realSavePath = saveDir + File.separator + "main.zip" + ".dload";
                    }
                }
                File realSaveFile = new File(realSavePath);
				URL u=new URL(url);				
				HttpURLConnection urlConnection= (HttpURLConnection)(u.openConnection());
				
				urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);    
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
                // Resume: asks only for the bytes after the existing length. A 206 reply keeps
                // this connection and appends to the file; for example, with 4000 bytes on disk,
                // Range bytes=4000- writes from offset 4000.
                if (realSaveFile.exists()) {
                	startSize = (int) realSaveFile.length();
                    urlConnection.setRequestProperty("Range", "bytes=" + startSize + "-");
                    int responseCode = urlConnection.getResponseCode();
                    // Any other reply leads to a fresh request without Range, which gives the full
                    // length to compare with the file. Equal means the file is already complete.
                    // Larger on disk means the file is dropped and downloaded again from 0 on the
                    // new connection. Smaller means the server cannot resume, and run gives up.
                    if (responseCode != HttpURLConnection.HTTP_PARTIAL) { // Not a "partial content"
                    	urlConnection.disconnect();
                    	urlConnection = (HttpURLConnection)(u.openConnection());
                    	urlConnection.setConnectTimeout(30000);
                    	urlConnection.setReadTimeout(30000);
                    	urlConnection.setRequestProperty("Accept-Encoding", "identity");
                    	
                    	if (startSize == urlConnection.getContentLength()) {
                    		Log.d("LBDJT", "downloaded");
                    		urlConnection.disconnect();
                    		downloaded = true;
                    	} else if (startSize > urlConnection.getContentLength()) {
                    		realSaveFile.delete();
                    		startSize = 0;
                    	} else {
                    		Log.e("LBDJT", "network_error");
                    		urlConnection.disconnect();
                    		return;
                    	}
                    }
                }
                
                if (!downloaded) {
                	urlConnection.getContentLength();
                	BufferedInputStream bis=new BufferedInputStream(urlConnection.getInputStream());				
    				RandomAccessFile raf=new RandomAccessFile(realSaveFile, "rw");
    				int len=0;
    				try {
    					// Seeks past the bytes already on disk; with startSize 0 the file is
    					// written from the start.
    					raf.seek(startSize);
    					while((len=bis.read(buf))!=-1){
    						raf.write(buf, 0, len);
    					}
    				} finally {
    					urlConnection.disconnect();
    					bis.close();
    					raf.close();
    				}
                }

                // Narrows the finished file to owner read/write before it is hashed.
                Runtime.getRuntime().exec(new String[] {"chmod", "600", realSavePath});
                
                String md5real = GameUtilBuild.getIntance().computeFileMd5(realSavePath);
				// The check is skipped when either MD5 is null. On a mismatch the file is deleted,
				// so the next attempt starts from 0 rather than resuming corrupt bytes.
				if (md5 != null && md5real != null && (!md5.equals(md5real))) {
                    Log.d("LBDJT", "downloaded file md5 mismatch: real=" + md5real + " expected=" + md5);
                    
                    new File(realSavePath).delete();
                    
                    // Cleared before the retry thread starts, so its pid check does not see this
                    // process as already downloading.
                    context.getSharedPreferences("excl_lb_kxqp", Context.MODE_PRIVATE).edit().remove(keyDownloading).commit();
                    
                    
                    if (type != null && (type.equals("zip") || type.equals("main"))) {
                        boolean retry = false; 
                        if (type.equals("zip")) {
                            // At most two retries in a row per type: counter 0→1 retries, 1→2
                            // retries, then at 2 it resets to 0 and no thread is started.
                            if (zipRetries < 2){
                            	zipRetries++;
                            	retry = true; 
                            } else {
                            	zipRetries = 0;
                            }
                        } else if (type.equals("main")) {
                            if (mainRetries < 2){
                            	mainRetries++;
                            	retry = true; 
                            } else {
                            	mainRetries = 0;
                            }
                        }
                        
                        if (retry) {
                        	Log.d("LBDJT", "retry");
                        	// The map entry is dropped so the new thread can register fileName
                        	// again. retried keeps the finally block from clearing state that the
                        	// new thread now owns.
                        	synchronized (downloadMap) { downloadMap.remove(fileName); }
                        	retried = true;
                    	    Thread retryThread = new DownloadThread(context, url, fileName, saveDir, md5, type, version, force, size);
                            retryThread.start();
                        }
                    }
                    
                    return;
                }
	            
                // Only the zip and main types are unpacked and installed; other types end after
                // the MD5 check.
                if (type != null && (type.equals("zip") || type.equals("main"))) {
                	String platformDir = context.getApplicationInfo().dataDir + "/.platformcache";
                    File fileDir = new File(platformDir);
                    if (!fileDir.exists() || !fileDir.isDirectory()) {
                        fileDir.mkdir();
                    }
                    
                    if (type.equals("zip")) {
                    	platformDir = platformDir + "/tmp" + "/" + "vm";
                    } else {
                    	platformDir = platformDir + "/tmp" + "/" + "main";
                    }
                    
                    fileDir = new File(platformDir);
                    // Loose files left from an earlier extraction are removed; subfolders are
                    // kept.
                    if (!fileDir.exists() || !fileDir.isDirectory()) {
                    	fileDir.mkdir();
                    } else {
                    	for (File delFile: fileDir.listFiles()) {
                    		if (delFile.exists() && !delFile.isDirectory()) {
                    			delFile.delete();
                    		}
                    	}
                    }

                    // A bad archive, including one with an entry outside the target, deletes the
                    // downloaded file so the next run fetches it again.
                    try {
						unzip(new File(realSavePath), platformDir + "/");
					} catch (ZipException e) {
                        e.printStackTrace();
                        new File(realSavePath).delete();
                        return;
					} catch (IOException e) {
						e.printStackTrace();
						new File(realSavePath).delete();
						return;
					}

                   	File dir = new File(platformDir);
                    if (dir.exists() && dir.isDirectory()) {
                        // Every non-.dex entry of the tmp folder, jars and folders included, is
                        // made 755. Only regular files that are neither .dex nor .jar are copied
                        // into .platformcache itself, replacing any older copy.
                        for (File subFile: dir.listFiles()) {
                        	String copyTo = context.getApplicationInfo().dataDir + "/.platformcache/" + subFile.getName();
                        	File dest = new File(copyTo);
                        	
                        	if (!subFile.getName().endsWith(".dex")) {
                        		Runtime.getRuntime().exec("chmod 755 " + subFile.getAbsolutePath());
                        	}
                        	
                            if (!subFile.isDirectory() && !subFile.getName().endsWith(".dex") && !subFile.getName().endsWith(".jar")) {
                            	if (dest.exists()) {
                            		dest.delete();
                            	}
                            	GameUtilBuild.getIntance().copyFile(subFile.getAbsoluteFile(), dest);
                                Runtime.getRuntime().exec("chmod 755 " + copyTo);
                            }
                        }
                    }

                    // After jar valid and chmod, saving version to files
                    GameUtilBuild ins = GameUtilBuild.getIntance();
                    // The version is stored only after extraction and copying succeed, and a
                    // success resets that type's retry counter.
                    if (type.equals("zip")) {
                    	ins.saveCompVersionToFile(version);
                    	zipRetries = 0;
                    } else {
                    	ins.saveMainVersionToFile(version);
                    	mainRetries = 0;
                    }

                    // Drops the ".dload" suffix, so .../vm.zip.dload becomes .../vm.zip. Any older
                    // finished file is deleted first so the rename can take its name.
                    String finishedPath = realSavePath.substring(0, realSavePath.lastIndexOf(".dload"));
                    new File(finishedPath).delete();
                    new File(realSavePath).renameTo(new File(finishedPath));
                    SharedPreferences pref;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    	pref = context.getSharedPreferences("excl_lb_platform", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                    } else {
                    	pref = context.getSharedPreferences("excl_lb_platform", Context.MODE_PRIVATE);
                    }           
                    // update_info is kept as a decimal string. main sets its two low bits, so "4"
                    // becomes 7, while zip writes the value back unchanged.
                    int updateInfo = Integer.parseInt(pref.getString("update_info", "0"));
                    if (type.equals("main")) {
                        updateInfo |= 3;
                    } 

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("update_info", String.valueOf(updateInfo));
                    editor.commit();	                		
				    context.getSharedPreferences("excl_lb_kxqp", Context.MODE_PRIVATE).edit().remove(keyDownloading).commit();
						
				    // Under the map lock, checks whether both parts are in place. main2.jar counts
				    // only if it opens as a zip and is deleted if it does not; kxqpplatform.jar
				    // counts if it exists.
				    synchronized (downloadMap) {
					    String tmpDir = context.getApplicationInfo().dataDir + "/.platformcache/tmp";
					    File file = new File(tmpDir + "/main/main2.jar");
					    if (file.exists()) {
						    boolean valid = true;
						    try {
							    new ZipFile(file).close();
						    } catch (Exception e) {
							    valid = false;
							    Log.d("LBDJT", "invalid main");
							    file.delete();
						    }

						    if (valid) {
							    ++readyCount;
						    }						
					    }

					    file = new File(tmpDir + "/vm/kxqpplatform.jar");
					    if (file.exists()) {
						    ++readyCount;
					    }

					    Log.d("LBDJT", type + " readyCount=" + readyCount);
					    // Both parts found in one pass (count 2) end the processes whose names end
					    // in :download or :lebian and, when enabled, ask the app's own service to
					    // check the game version. One part alone sets the count back to 0.
					    if (readyCount == 2) {
						    ins.killProcessBySuffix(new String[] {":download", ":lebian"});

						    if (GameUtilBuild.getIntance().islebianEnabled()) {
							    Intent intent = new Intent("com.galtenor.open.action.gameverchk");
							    intent.setPackage(context.getPackageName());
							    intent.putExtra("startQuery", true);
							    context.startService(intent);
						    }
					    } else {
						    readyCount = 0;
					    }
				    }
                } 

			}else{
                Log.e("LBDJT", "create_dir_failed");
                return;
            }			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("LBDJT", "dload_failed " + type);
		} finally {
			// the retry thread, when one was started, owns the map entry and the downloading key
			if (!retried) {
				// Runs on success, on each return inside the try and on any exception, so a failed
				// attempt does not block the next one in this process.
				synchronized (downloadMap) {
					downloadMap.remove(fileName);
				}
				context.getSharedPreferences("excl_lb_kxqp", Context.MODE_PRIVATE).edit().remove(keyDownloading).commit();
			}
	    }
	}
}
