package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {
	
	private static File resolveFile(String dest,String name){
		// Splits on "/" only, which is the separator zip entry names use.
		String[] paths = name.split("/");
		File toDir = new File(dest);
		if(paths.length>1){
			for(int i=0;i<(paths.length-1);i++){
				toDir=new File(toDir,paths[i]);
			}
		}
		if(!toDir.exists()){
			toDir.mkdirs();
		}
		// Parent directories are created here. The file itself is created when it is opened for
		// writing.
		return new File(toDir,paths[paths.length-1]);
	}
	
	public static void unzip(String zip, String dest,boolean disableCache) throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile
				.entries();

		byte[] buf = new byte[1024];
		
		while (entries.hasMoreElements()) {
			try {
				ZipEntry entry = entries.nextElement();
				// Directory entries only clear a file standing where the directory should go.
				// Directories are made on demand by resolveFile.
				if (entry.isDirectory()) {
					File file = new File(dest + File.separator + entry.getName());
					if (file.exists() && !file.isDirectory()) {
						file.delete();
					}
				}else{
					// 跳过指向解压目录之外的条目
					if (!new File(dest, entry.getName()).getCanonicalPath()
							.startsWith(new File(dest).getCanonicalPath() + File.separator)) {
						continue;
					}
					File toFile = resolveFile(dest,entry.getName());
					// Deletes the old file first when asked. Otherwise FileOutputStream overwrites
					// it anyway.
					if (disableCache) {
						if (toFile.exists()) {
							try {
								FileUtils.deleteFile(toFile);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					BufferedInputStream bis = new BufferedInputStream(
							zipFile.getInputStream(entry));
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(toFile));
					int offset = -1;
					while ((offset = bis.read(buf, 0, 1024)) != -1) {
						bos.write(buf, 0, offset);
					}
					bis.close();
					bos.close();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		// Skipped if an exception escapes before this line.
		zipFile.close();
	}

}
