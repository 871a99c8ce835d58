/*
 * Static helpers create folders, write a string to a file and zip a file or folder tree; instance
 * helpers shrink a large image file, delete a file or tree, and copy bytes between paths. Each
 * method catches its own I/O errors: some return null or false, the zip methods only print them.
 */
package think.sdhcmap.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
	
	/**
	 * Creates path, then path/folderName inside it, and returns the inner folder's File whether or
	 * not mkdirs succeeded; only an exception gives null.
	 */
	public static File createDirectory(String path, String folderName) {
		File folder = null;
		try {
			folder = new File(path);
			if (!folder.exists()) {
				folder.mkdirs();
			} 
			
			folder = new File(path + File.separator + folderName);
			if (!folder.exists()) {
				folder.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
			folder = null;
		}
		return folder;
	}
	

	
	public static Boolean saveStringToFile(String data, String filename, String path) {
		File file = null;
		try {
			File folder = new File(path);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			file = new File(path + File.separator + filename);
			if (!file.exists()) {
				file.createNewFile();
			}
			// Opening the stream without append replaces earlier content; getBytes uses the
			// platform default charset.
			FileOutputStream out = new FileOutputStream(file);
			out.write(data.getBytes());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}	

	
	/**
	 * dir is the entry prefix built up through the recursion: a folder adds its name and '/', a
	 * file becomes one entry named dir plus its name. Empty folders add no entry, and an I/O error
	 * on one file is printed while its siblings are still added.
	 */
	private static void addToZip(ZipOutputStream out, File file, String dir) {
		FileInputStream in = null;
		try {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++)
					addToZip(out, files[i], dir + file.getName() + "/");
			} else {
				byte[] buffer = new byte[4096];
				int len;

				in = new FileInputStream(file);
				out.putNextEntry(new ZipEntry(dir + file.getName()));
				while ((len = in.read(buffer)) != -1)
					out.write(buffer, 0, len);
				out.closeEntry();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The old zip is deleted first so the output is fresh. A single file becomes one entry with
	 * its bare name; for a folder only its contents are added, so zipping "map" holding a/b.txt
	 * gives entry "a/b.txt" with no "map/" prefix.
	 */
	public static void zipFiles(String inputFilename, String zipFilename) {
		ZipOutputStream out = null;
		try {
			File zipFile = new File(zipFilename);
			if (zipFile.exists()){
				zipFile.delete();
			}
			File inputFile = new File(inputFilename);
			out = new ZipOutputStream(new FileOutputStream(zipFile));
			if (inputFile.isFile()) {
				addToZip(out, inputFile, "");
			} else {
				File[] fileslist = inputFile.listFiles();
				for (int i = 0; i < fileslist.length; i++)
					addToZip(out, fileslist[i], "");
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Files under 150000 bytes are decoded as they are. Larger ones are measured first; if both
	 * sides reach the request, the larger integer ratio becomes the sample size, so 4000x3000 with
	 * a 1000x1000 request gets ratios 4 and 3, decodes at 1/4 as 1000x750, is saved as JPEG
	 * quality 50 to outfilepath and read back. Images smaller on either side decode full size.
	 */
	public Bitmap decodeSampledBitmap(String filepath,String outfilepath,int reqWidth,int reqHeight) {
		Bitmap bm = null;
		if (filepath != null && new File(filepath).exists()) 
		{
			int size=(int)new File(filepath).length();
			if (size<150000)
			{
				bm=BitmapFactory.decodeFile(filepath);
			}
			else
			{
			    final BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inJustDecodeBounds = true;
			   
			    BitmapFactory.decodeFile(filepath,options);
				options.inJustDecodeBounds = false;
				int originalHeight = options.outHeight;
				int originalWidth = options.outWidth;
				
				if (options.outHeight >= reqHeight && options.outWidth >= reqWidth )
				{
					Log.e("options.outHeight", options.outHeight+"");
					final int heightRatio = options.outHeight / reqHeight;
					final int widthRatio = options.outWidth / reqWidth;
					int inSampleSize=heightRatio;
					if (widthRatio>heightRatio)
						inSampleSize=widthRatio;
					// round the ratio up to the next power of two where it falls between them
					if (inSampleSize >0)
					{
						if (inSampleSize >1 && inSampleSize < 2)
						{
							inSampleSize = 2;
						}
						else if (inSampleSize < 4 && inSampleSize > 2)
						{
							inSampleSize = 4;
						}
						else if (inSampleSize > 4 && inSampleSize < 8)
						{
							inSampleSize = 8;
						}
					}
					else
					{
						inSampleSize = 1;
					}
					options.inSampleSize =inSampleSize;

		        	
					Bitmap sampled=BitmapFactory.decodeFile(filepath,options);
					
					
		        	// OPTIONS_RECYCLE_INPUT frees the sampled bitmap once the thumbnail exists, so
		        	// sampled must not be used after this line.
		        	bm = ThumbnailUtils.extractThumbnail(sampled, originalWidth / inSampleSize, originalHeight / inSampleSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		        	Log.e("缩小后高度,缩小比例", bm.getHeight() + " , "+inSampleSize);
		        	try
					{
					FileOutputStream fout=new FileOutputStream(outfilepath);
					bm.compress(Bitmap.CompressFormat.JPEG, 50, fout);
					fout.close();
					// Reloading the saved JPEG makes the result match the file on disk; if writing
					// fails, bm stays the in-memory thumbnail.
					options.inSampleSize = 1;
					bm=BitmapFactory.decodeFile(outfilepath,options);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					options.inSampleSize = 1;
					bm=BitmapFactory.decodeFile(filepath,options);
				}
			}
		}
		return bm;
	}
	
	
	/**
	 * Children are deleted before their folder because File.delete cannot remove a non-empty
	 * directory.
	 */
	public void deleteFile(String path)
	{
		File file=new File(path);
		if (file.exists())
		{
			if (file.isFile())
			{
				file.delete();
			}
			else if (file.isDirectory())
			{
				File files[]=file.listFiles();
				for (int i=0;i<files.length;i++)
				{
					deleteFile(files[i].getPath());
				}
			}
			file.delete();
		}
		else
		{
			file.mkdirs();
			Log.e("SeeLog deleteFile()", file.getPath()+"文件不存在！");
		}
	}
	
	/**
	 * Copies in 1 KB chunks, replacing any file at newPath; returns true after both streams close
	 * and false on any I/O error.
	 */
	public boolean copyFile(String oldPath, String newPath) {   
        try {   
           int byteread = 0; 
           File oldfile=new File(oldPath);
            FileInputStream inStream = new FileInputStream(oldfile); 
            FileOutputStream fs = new FileOutputStream(newPath);   
            byte[] buffer = new byte[1024];   
            while ( (byteread = inStream.read(buffer)) > 0) {   
                fs.write(buffer, 0, byteread);   
            }   
            inStream.close();   
            fs.close();
            return true;
        }   
        catch (FileNotFoundException e) {   
            e.printStackTrace();  
        }
        catch (IOException e) {   
            e.printStackTrace();
        }  
        return false;
    }

}
