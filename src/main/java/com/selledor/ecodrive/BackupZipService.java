/*
 * Unpacks a zip from the app's assets into the external storage root to create an initial folder
 * and file tree. onHandleIntent runs preparateSD only when EcoDriveFileUtils reports the tree
 * missing, and it ignores the result. The first entry is read only to log its name, and the iFiat
 * folder is created. Each later entry is then written below the storage root.
 */
package com.selledor.ecodrive;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;

import com.selledor.ecodrive.util.EcoDriveFileUtils;
import com.selledor.ecodrive.util.Utils;
import com.selledor.ecodrive.utils.MessageUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This service is responsible for extrac the zip file which  contains
 * the initial structure of Directories and files.
 *
 */
public class BackupZipService extends IntentService 
{

	/**
	 * Instantiates a new backup zip service.
	 */
	public BackupZipService() 
	{
		super("com.selledor.ecodrive.BackupZipService");
	}

	/**
	 * Preparate sd.
	 *
	 * @return true, if an I/O error interrupted the extraction
	 */
	private boolean preparateSD() 
    {
    	FileOutputStream fout = null;
		AssetManager mngr = getAssets();
		InputStream in = null;
		File dest = Environment.getExternalStorageDirectory();
		ZipInputStream zin = null;
		ZipEntry zipe = null;
		
		try 
		{
			in = mngr.open("ecodrive/blueandme_firmware.zip");
			zin = new ZipInputStream(in);
			zipe = zin.getNextEntry();
			Utils.hardLong( " ZIp entry -> "+zipe.getName());
			Utils.hardLong( "is folder iFiat created " + (new File(dest + "/iFiat")).mkdir() );
		} 
		catch (IOException e) 
		{
			MessageUtility.printStackTrace(e);
			if (zin != null)
			{
				try 
				{
					zin.close();
				}
				catch (IOException e1) 
				{
					MessageUtility.printStackTrace(e1);
				}
			}
			// Returns true for an I/O error, closing the stream here because the later finally is
			// not reached from this path.
			return true;
		}
		try 
		{
			while ((zipe = zin.getNextEntry()) != null) 
			{
				Utils.hardLong( " ZIp entry -> "+zipe.getName());
				if(zipe.isDirectory()){
					// mkdir makes only the last path level, so parent folders must exist or appear
					// earlier in the archive.
					boolean create = new File(dest + "/" + zipe.getName()).mkdir();
					Utils.hardLong(" is Created file: " + zipe.getName() + " " + create);
					continue;
				}
				
				try 
				{
					fout = new FileOutputStream(dest + "/" + zipe.getName());
					// Copies byte by byte; -1 marks the end of the current entry, not of the
					// archive.
					for (int c = zin.read(); c != -1; c = zin.read()) 
					{
						fout.write(c);
					}
					zin.closeEntry();
				}
				catch (Exception e) 
				{
					MessageUtility.printStackTrace(e);
					// A write failure aborts the whole extraction with true; both finally blocks
					// still close their streams.
					return true;
				}
				finally
				{
					if(fout != null)
					{
						fout.close();
					}
				}
				Utils.hardLong(" is Created file: " + zipe.getName());
			}
		}
		catch (IOException e) 
		{
			MessageUtility.printStackTrace(e);
			return true;
		}
		finally
		{
			try 
			{
				zin.close();
			}
			catch (IOException e) 
			{
				MessageUtility.printStackTrace(e);
			}
		}
    	return false;
    }
    

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Utils.hardLong("ZIp file is going to be installed");
		
    	if(EcoDriveFileUtils.directoryTreeThere() == false)
    	{
    		 preparateSD();
    	}
	}
	
}
