/*
 * Runs the app's file and zip work on a background thread, driven by the numeric status held in
 * the AppController. On each pass, run reads context.status. A work status claims the job with
 * changeState(ENGINE_WAIT), calls one worker method and moves to its paired status. That paired
 * status polls consumeState and routes on, usually to message screen 34 with infoText and
 * lastStatus set. Workers report 4 on success and 5 from their failure paths, and the controller's
 * vectors archiveNames/archiveEntries (zip creation) and history (entry listing and extraction)
 * carry data between steps.
 */
package com.velrerix.MobileZip;

import com.siemens.mp.io.file.FileConnection;
import com.softex.ZipEntry;
import com.softex.ZipFile;
import com.softex.ZipOutputStream;
import com.velrerix.framework.StateThread;
import com.velrerix.framework.utils.LanguageStrings;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;

public class ZipExtractThread extends StateThread 
{

private AppController context = null;
public static byte status = 0;

/**
 * context is assigned before start(), so run never reads a null controller.
 */
public ZipExtractThread(AppController context) 
{
this.context = context;
this.start();
}

/**
 * Reports 4 only when the framework load returns 0, and 5 for any other value.
 */
private void loadImagesAndSettings() throws Exception {
	context.loadImages();
	lastState=context.getFramework().load();
	if( lastState==0 ) {
		this.changeState((byte)4);
	} else {
		this.changeState((byte)5);
	}
}

public void run() 
{
	// Carries the yes/no result of checkZipExists or prepareExtractDir from the work pass (37 or
	// 64) to the following polling pass (38 or 65).
	boolean rc=true;
	byte state;
	
	try {
		// Any exception escaping a case, such as from sleep or loadImagesAndSettings, leaves this
		// loop and ends the thread.
		while (context.status > -1) {
		        
			sleep(100);
			awaitState();

			switch (context.status) 
			{
			case 2:
			case 3:
				if(changeState(ENGINE_WAIT))
				loadImagesAndSettings();
				break;
			case 22:
				if (this.changeState(ENGINE_WAIT))
					// list the root directory
					this.listRootDir();
				break;
			case 23:
				// Any reported result, success or failure, moves on: menu choice 1 goes to status
				// 24, anything else to 42.
				if (this.consumeState()!=-1)
				{
					if(context.menuChoice==1)
						context.switchStatus((byte)24,(byte)23);
					else
						context.switchStatus((byte)42,(byte)23);
				}
				break;
			case 27:
				if(this.changeState(ENGINE_WAIT))
				{
					// archiveNames and archiveEntries are parallel vectors, so both get an element
					// or neither does; with rootPath "root/" and pendingName "root/pics/", the
					// entry name is "pics/".
					if(context.indexOfItem(context.pendingName)==-1)
					{
						context.archiveNames.addElement(context.pendingName);
						context.archiveEntries.addElement(context.pendingName.substring(context.rootPath.length()));
					}
					this.scanDirectory(context.pendingName);
					context.switchStatus((byte) 28,(byte)27);
				}
				break;
			case 28:
				// The message from string 35 is shown whether the scan succeeded or failed.
				state=this.consumeState();
				if(state!=-1)
				{
					context.infoText=LanguageStrings.getString(35);
					context.lastStatus=24;// back to dir list
					context.switchStatus((byte) 34,(byte)28);
				}
				break;
			case 32:
				if(this.changeState(ENGINE_WAIT))
				{
				this.createZipFile();
				context.switchStatus((byte) 33,(byte)32);
				}
				break;
			case 33:
				state=this.consumeState();
				if(state==4)
				{
					context.infoText=LanguageStrings.getString(24);// completed
					context.lastStatus=19;
					context.switchStatus((byte) 34,(byte)33);

				}
				else if(state==5)
				{
					context.infoText=LanguageStrings.getString(25);
					context.lastStatus=19;
					context.switchStatus((byte) 34,(byte)33);
				}
				break;			
			case 37:
				if (this.changeState(ENGINE_WAIT))
					// check whether the zip file already exists
					rc=this.checkZipExists();
				break;
			case 38:
				state=this.consumeState();
				// rc true means the target exists or the check failed (b starts true), so both
				// cases show the exists message instead of continuing to 31.
				if(state!=-1&&!rc)
				{
					context.switchStatus((byte) 31,(byte)38);
				}
				else if(state!=-1)
				{
					context.infoText=LanguageStrings.getString(26);//file exists error
					context.lastStatus=29;
					context.lastStatus2=31;
					context.switchStatus((byte) 39,(byte)38);
				}
				break;
			case 45:
				if (this.changeState(ENGINE_WAIT))
				{
					// read the entries of the zip file
					this.loadZipEntries();
					context.switchStatus((byte) 46,(byte)45);
				}
				break;
			case 46:
				state=this.consumeState();
				if(state==4)
				{
					context.switchStatus((byte) 47,(byte)46);
				}
				else if(state==5)
				{
					context.infoText=LanguageStrings.getString(55);
					context.lastStatus=42;
					context.switchStatus((byte) 34,(byte)46);
				}
				break;
			case 50:
				if (this.changeState(ENGINE_WAIT))
				{
					this.viewFile(context.note);

				}
				break;
			case 51:
				state=this.consumeState();
				if(state==4)
				{
					context.switchStatus(context.lastStatus,(byte)51);
				}
				else if(state==5)
				{
					context.lastStatus=47;
					context.switchStatus((byte) 34,(byte)51);
				}
				break;
			case 57:
				if(this.changeState(ENGINE_WAIT))
				{
					// extractEntry catches its own errors, so this catch only handles an archive
					// that cannot be opened.
					try
					{
					ZipFile zipFile= new ZipFile(context.rootPath+context.title);
					this.extractEntry(context.note,zipFile);
					zipFile.close();
					}
					catch(Exception e)
					{
						// the archive can no longer be opened
						context.infoText=LanguageStrings.getString(33);
						this.changeState((byte)5);
					}
					context.switchStatus((byte) 58,(byte)57);
				}
				break;
			case 58:
				state=this.consumeState();
				if(state==4)
				{
					context.infoText=LanguageStrings.getString(32);// completed
					context.lastStatus=47;// back to dir view
					context.switchStatus((byte) 34,(byte)58);
				}
				else if(state==5)
				{
					context.lastStatus=47;
					context.switchStatus((byte) 34,(byte)58);
				}
				break;
			case 60:
				if(this.changeState(ENGINE_WAIT))
				{
					try
					{
					ZipFile zipFile= new ZipFile(context.rootPath+context.title);
					// Each name comes from the list built by loadZipEntries; a failing entry
					// reports 5 but does not stop the loop.
					for(int i=0;i<context.history.size();i++)
					{
						this.extractEntry((String)context.history.elementAt(i),zipFile);
					}
					zipFile.close();
					// an archive with no entries reports done here; else its entries have reported
					this.changeState((byte)4);
					}
					catch(Exception e)
					{
						// the archive can no longer be opened
						context.infoText=LanguageStrings.getString(33);
						this.changeState((byte)5);
					}
					context.switchStatus((byte) 61,(byte)60);
				}
				break;
			case 61:
				state=this.consumeState();
				if(state==4)
				{
					context.infoText=LanguageStrings.getString(32);// completed
					context.lastStatus=47;// back to dir view
					context.switchStatus((byte) 34,(byte)61);
				}
				else if(state==5)
				{
					context.lastStatus=47;
					context.switchStatus((byte) 34,(byte)61);
				}
				break;
				case 64:
					if(this.changeState(ENGINE_WAIT))
					{
						rc=this.prepareExtractDir();
					}
					break;
				case 65:
					state=this.consumeState();
					// A false rc means the extraction folder is absent, so control returns to the
					// status saved in lastStatus2.
					if(state!=-1&&!rc)
					{
						context.switchStatus(context.lastStatus2,(byte)65);
					}
					else if(state!=-1)
					{
						context.infoText=LanguageStrings.getString(70);//file exists error
						context.switchStatus((byte) 39,(byte)65);
					}
					break;
			default:
				break;
			}
		}
		
	} catch (Exception e) {
		// Any exception ends the thread after being printed.
		System.out.println(e);
	}

}

/**
 * Fills fileList with the names under rootPath and then hands control to status 23 in every case.
 */
public void listRootDir()
{

	FileConnection fc=null;
	Enumeration list=null;
	String vals=null;
	try
	{
		fc=(FileConnection) Connector.open(context.rootPath);
		list=fc.list();
		// fileList is cleared only after list() succeeds, so a failed open keeps the previous
		// listing.
		context.fileList.removeAllElements();
		while(list.hasMoreElements())
		{
		vals=list.nextElement().toString();
		context.fileList.addElement(vals);
		}
		fc.close();
		this.changeState((byte)4);
	}
	catch(Exception e)
		{System.out.println(e);
		this.changeState((byte)5);
		}
		
	context.switchStatus((byte) 23,(byte)22);

}
/**
 * ds is expected to end in '/', so ds+vals forms a child path; names ending in '/' are later
 * treated as directories by writeEntry.
 */
public void scanDirectory(String ds)
{
FileConnection fc=null;
Enumeration list=null;
String vals=null;
try
{
	fc=(FileConnection) Connector.open(ds);
	if(fc.isDirectory())
	{
		list=fc.list();
		while(list.hasMoreElements())
		{
			vals=list.nextElement().toString();
			// indexOfItem skips paths already collected, which keeps the two parallel vectors free
			// of duplicates.
			if(context.indexOfItem(ds+vals)==-1)
			{
				context.archiveNames.addElement(ds+vals);
				context.archiveEntries.addElement((ds+vals).substring(context.rootPath.length()));
			}
			// The recursion opens every child, but it only descends when the child is a directory.
			scanDirectory(ds+vals);
			
		}
	}
	fc.close();
	this.changeState((byte)4);
}
catch(Exception e)
	{
	this.changeState((byte)5);
		System.out.println("list dir ->"+e);
	}

}
/**
 * Returns true when the zip at rootPath+currentName exists, and also when the check itself throws.
 */
public boolean checkZipExists()
{
FileConnection fc=null;
boolean b=true;
try
{
	fc=(FileConnection) Connector.open(context.rootPath+context.currentName);
	if(fc.exists())
		b=true;
	else
		b=false;
	fc.close();
	this.changeState((byte)4);
}
catch(Exception e)
{
	System.out.println("file check error");
	this.changeState((byte)5);
}
this.context.switchStatus((byte) 38,(byte)37);
return b;
}
/**
 * Replaces any existing file of the same name, then writes one zip entry per element of
 * archiveNames, in order.
 */
public void createZipFile()
{
	FileConnection zipFile=null;
	ZipOutputStream zOut=null;
	try {
		zipFile=(FileConnection) Connector.open(context.rootPath+context.currentName);

		if(zipFile.exists())
			zipFile.delete();
		zipFile.create();

		 zOut = new ZipOutputStream(zipFile.openOutputStream());
		  
			// The index i is passed on so that writeEntry can take the matching entry name from
			// archiveEntries.
			for(int i=0;i<context.archiveNames.size();i++)
			{
				 writeEntry(zOut, (String)context.archiveNames.elementAt(i),i);
			}
			
		 zOut.close();
		zipFile.close();
		this.changeState((byte)4);
		 }

	   
	   
	    catch (Exception e) {
	    	// Close errors are ignored so that failure is still reported; zipFile may be null here
	    	// if Connector.open threw.
	    	try
	    	{
	    		if(zOut!=null)
	    			zOut.close();
	    		zipFile.close();
	    	}
	    	catch(Exception e2){}
	    	System.out.println("file creation"+e);
	    	
	    	this.changeState((byte)5);
	    }
	  
}
/**
 * Adds file s to the zip under archiveEntries[index], copying its contents only for non-directory
 * paths.
 */
protected void writeEntry(ZipOutputStream out, String s,int index) throws IOException {

	
  FileConnection fc=(FileConnection) Connector.open(s);
  String name=(String)context.archiveEntries.elementAt(index);
  DataInputStream fi = null;
  try {
 
  // directories have no content to copy
  if (!s.endsWith("/")) {
    fi = new DataInputStream(fc.openInputStream());
  } 
  // The leading '/' is stripped before backslashes are replaced, so "/pics/a.png" becomes
  // "pics/a.png"; an empty name makes charAt(0) throw.
  if(name.charAt(0)=='/')
	  name=name.substring(1);
  ZipEntry ze = new ZipEntry(name.replace('\\','/'));
 
  out.putNextEntry(ze);

 
  if (fi != null) {
	  // The whole file is read into one buffer sized by fileSize, so the file's size bounds the
	  // memory needed.
	  byte[] buffer = new byte[(int)fc.fileSize()];
	  fi.readFully(buffer);

  out.write(buffer, 0, (int)fc.fileSize());
  }
  } finally {
  if (fi != null) {
    fi.close();
  }
  fc.close();
  }

  // Runs after the finally block, so the entry is closed only after the input and connection are
  // released.
  out.closeEntry();
}



/**
 * Replaces history with the entry names of the archive at rootPath+title.
 */
public void loadZipEntries()
{
    Enumeration list=null;
    ZipFile zipFile=null;
	try
	{
		zipFile=new ZipFile(context.rootPath+context.title);
		list=zipFile.entries();
		context.history.removeAllElements();
		while(list.hasMoreElements())
		{
		String vals=list.nextElement().toString();
		context.history.addElement(vals);
		}
		this.changeState((byte)4);
	}
	catch(Exception e)
		{System.out.println("openzip "+e);
		this.changeState((byte)5);
		}
	
	// When the open failed, zipFile is null and the resulting exception is ignored.
	try
	{
		zipFile.close();
	}
	catch(Exception e){}
}

/**
 * Reads the whole entry into context.data and picks the viewer through lastStatus.
 */
public void viewFile(String entry)
{


InputStream ins=null;

DataInputStream dis =null;

    ZipFile zipFile=null;

    try
	{
	zipFile= new ZipFile(context.rootPath+context.title);

       // get entry from ZipFile
       ZipEntry item=zipFile.getEntry(entry);
       
      ins =
       zipFile.getInputStream(item);
       dis = new DataInputStream(ins);
		   byte[] buffer = new byte[(int)item.getSize()];
		    dis.readFully(buffer);
		    context.data=buffer;
			// The test uses context.note, which case 50 passes as entry; "Photo.JPG" lowercases to
			// end in ".jpg", so lastStatus becomes 54, while other names get 52.
			if(!context.note.toLowerCase().endsWith(".png")&&!context.note.toLowerCase().endsWith(".jpg")&&!context.note.toLowerCase().endsWith(".gif"))
				context.lastStatus=52;
			else
				context.lastStatus=54;
			

       ins.close();
       dis.close();
       zipFile.close();
	   this.changeState((byte)4);
	}
    catch(Exception e)
	{
	   // infoText may become null when the exception has no message.
	   context.infoText=e.getMessage();
	   System.out.println("view file "+e);
	   try
	   {
		   zipFile.close();
	   }
	   catch(Exception e2){}
	this.changeState((byte)5);
	}
this.context.switchStatus((byte) 51,(byte)50);
}

public void extractEntry(String entry,ZipFile zipFile)
{
	// progress marker reported in the error message
	String step="1";

    try
	{
    	
    ZipEntry item=zipFile.getEntry(entry);
    // The name is checked before any stream is opened or file is created, so a rejected name
    // writes nothing.
    if(!isRelativeEntry(entry))
    {
    	throw new IOException(entry);
    }
    step="2";
    step="3";
   InputStream  ins=zipFile.getInputStream(item);
   step="4";
   DataInputStream dis = new DataInputStream(ins);
   step="5";
   step="6";
   // context.message is the folder name set by prepareExtractDir; the folder is created on first
   // use.
   FileConnection createRoot=(FileConnection)Connector.open(context.rootPath+context.message);
	if(!createRoot.exists())
	{
		createRoot.mkdir();
	}
	createRoot.close();
	this.createParentDirs(entry, createRoot);
    FileConnection extractFile=(FileConnection)Connector.open(context.rootPath+context.message+entry);
    step="7";
    
	   	// Only file entries are deleted and rewritten; a directory entry ending in '/' is left
	   	// alone, since createParentDirs already made it.
	   	if(extractFile.exists()&&entry.charAt(entry.length()-1)!='/')
 		{
	   		step="7.1 extract to"+context.message+"st "+entry;
 			extractFile.delete();
 		}
	   	step="8";
	   	
 		if(!extractFile.exists())
	   	{
	   		if(entry.charAt(entry.length()-1)!='/')
	   		{
	   			extractFile.create();

	   			step="9";
				   OutputStream os =extractFile.openOutputStream();
				   step="10";
				byte[] buffer = new byte[(int)item.getSize()];
				step="11";
				    dis.readFully(buffer);
				    step="12";
				    os.write(buffer,0,(int)item.getSize());
					step="13";
				    os.close();
				    step="14";

	   		}

	    step="15";
	   	}
	   	extractFile.close();
	   	dis.close();

	    step="16";
	   	this.changeState((byte)4);
  }
    catch(Exception e)
	{
    	// The message combines the exception text, the last step reached and the path; a null
    	// message falls back to string 33.
    	context.infoText=e.getMessage()+" "+step+" "+context.rootPath+entry;
    	if(e.getMessage()==null)
    	{
    		context.infoText=LanguageStrings.getString(33)+" "+step+"->"+context.rootPath+entry;
    	}
	   else
	   System.out.println("extract "+e);
	this.changeState((byte)5);
	}
}


/**
 * Rejects empty names, names starting with '/' or '\', and any path segment equal to "..",
 * splitting on both separators.
 */
private static boolean isRelativeEntry(String entry)
{
	if(entry.length()==0||entry.charAt(0)=='/'||entry.charAt(0)=='\\')
		return false;
	int start=0;
	// Using <= also checks the segment after the last separator; "a/../b" fails at "..", while
	// "a/b/" yields "a", "b" and "" and passes.
	while(start<=entry.length())
	{
		int end=start;
		while(end<entry.length()&&entry.charAt(end)!='/'&&entry.charAt(end)!='\\')
			end++;
		if(entry.substring(start,end).equals(".."))
			return false;
		start=end+1;
	}
	return true;
}

/**
 * Creates each directory level named in dirPath under rootPath+message; the fc argument is only
 * reused as a variable.
 */
public void createParentDirs(String dirPath,FileConnection fc)
{
	String tempPath=context.rootPath+context.message;
	try
	{
		String newPath="";
		int index=0;

		// create every directory level of the entry path below the extraction folder
		while(index!=-1)
		{
			 // Only '/' counts as a separator here; "docs/img/a.png" creates "docs/" and then
			 // "docs/img/", and the loop stops at "a.png".
			 index=dirPath.indexOf("/");
			if(index!=-1)
			{
				newPath=dirPath.substring(0, index)+"/";
				fc=(FileConnection) Connector.open(tempPath+newPath);
				if(!fc.exists())
				{
					fc.mkdir();
				}
				fc.close();
				tempPath=tempPath+newPath;
				dirPath=dirPath.substring(index+1);

			}
		}

	}
	catch(Exception e)
	{
		// Errors stop directory creation silently, and the later file open in extractEntry meets
		// the missing folder.
		System.out.println("error in dir create"+e);
	}

}

/**
 * Derives the extraction folder and returns whether it already exists, returning true also when
 * the check throws.
 */
public boolean prepareExtractDir()
{
// "backup.zip" gives "backup/", "a.b.zip" gives "a.b/" through lastIndexOf, and "notes" gives
// "notes.dir/".
boolean b=true;
// extraction folder is named after the archive without its extension
if(context.title.indexOf(".")==-1)
	context.message=context.title+".dir/";
else
	context.message=context.title.substring(0,context.title.lastIndexOf("."))+"/";

try
{
	FileConnection fc=(FileConnection) Connector.open(context.rootPath+context.message);
	if(fc.exists())
		b=true;
	else
		b=false;
	fc.close();
	this.changeState((byte)4);
}
catch(Exception e)
{
	System.out.println("file check error"+e);
	this.changeState((byte)5);
}
this.context.switchStatus((byte) 65,(byte)64);
return b;
}

}
