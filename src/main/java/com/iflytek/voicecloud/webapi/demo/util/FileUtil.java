/*
 * Reads a whole stream or named file into a byte array, and writes a byte array to a named file
 * inside a folder, creating the folder first when it is absent.
 */
package com.iflytek.voicecloud.webapi.demo.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	//通过输入流获得byte的二进制数据
		public static byte[] inputStream2ByteArray(InputStream inputStream)
				throws IOException {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n = 0;
			// Reads in 4096-byte chunks until read returns -1, so a 10000-byte stream takes reads
			// of 4096, 4096 and 1808 bytes; the stream is left open for the caller, and read
			// closes its own file stream through try-with-resources.
			while (-1 != (n = inputStream.read(buffer))) {
				output.write(buffer, 0, n);
			}
			return output.toByteArray();
		}

		public static byte[] read(String fileName) throws IOException {
			try (InputStream inputStream = new FileInputStream(fileName)) {
				return inputStream2ByteArray(inputStream);
			}
		}
	
		//保存文件到指定文件夹
		// Returns false when the folder or file could not be written.
		public static boolean save(String filePath,String fileName,byte[] buffer)
		{
			try {
				//先创建文件夹，然后生成文件
				File folder = new File(filePath);
			    if (!folder.exists()) {
			    	folder.mkdirs();
			    }
				File file = new File(folder,fileName);

				try (OutputStream out = new FileOutputStream(file)) {
					out.write(buffer, 0, buffer.length);
					out.flush();
				}
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
}
