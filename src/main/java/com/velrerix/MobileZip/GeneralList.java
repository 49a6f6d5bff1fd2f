/*
 * Reuses one implicit List for five screens: the main menu, the archive item list, the file
 * browser, the folder browser and the saved list. Each show method removes the swappable commands,
 * clears the items and fills the list from a controller Vector (archiveEntries, fileList or
 * history). It then makes the list current and calls switchStatus with the status that
 * commandAction later matches. commandAction acts on the selection and hands shared state back to
 * the controller through fields such as rootPath, mode, subMode, archiveNames, archiveEntries,
 * infoText, lastStatus, lastStatus2, note, data and title. The browsers tell folders from files by
 * comparing each item's image with controller.fileIcon, because a folder's trailing slash is
 * dropped when its name is added to the list.
 */
package com.velrerix.MobileZip;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import com.velrerix.framework.utils.LanguageStrings;

/**
 * 
 * Implicit list used for the main menu, the archive item list,
 * the file and folder browsers and the saved archives list
 *
 */
public class GeneralList extends List implements CommandListener
{
	private AppController controller = null; //Application controller

	//list commands
	private Command okCommand,yesCommand,noCommand,backCommand,createCommand
	,deleteCommand,addItemCommand,selectFileCommand,openCommand,extractCommand,viewCommand
	,doneCommand,menuCommand;


	public GeneralList(AppController controller)
	{
		// In an IMPLICIT list, picking an item sends List.SELECT_COMMAND to commandAction.
		super(null,List.IMPLICIT);
		this.controller = controller;
		this.setCommandListener(this);
		
		okCommand = new Command(LanguageStrings.getString(2), Command.OK, 2);
		yesCommand = new Command(LanguageStrings.getString(7), Command.OK, 2);
		noCommand = new Command(LanguageStrings.getString(8), Command.OK, 2);
		addItemCommand = new Command(LanguageStrings.getString(17), Command.OK, 0);
		createCommand = new Command(LanguageStrings.getString(15), Command.OK, 1);
		deleteCommand = new Command(LanguageStrings.getString(16), Command.OK, 1);
		selectFileCommand = new Command(LanguageStrings.getString(18), Command.OK, 0);
		openCommand = new Command(LanguageStrings.getString(19), Command.OK, 1);
		extractCommand = new Command(LanguageStrings.getString(12), Command.OK, 0);
		viewCommand = new Command(LanguageStrings.getString(11), Command.OK, 1);
		doneCommand = new Command(LanguageStrings.getString(41), Command.OK, 2);
		menuCommand = new Command(LanguageStrings.getString(51), Command.OK, 2);
		//unlabeled back key command
		backCommand = new Command("", Command.BACK, 10);


	}


	public void showMainMenu()
	{
		// Sets the Siemens headline icon for the screen; each show method sets its own.
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this,controller.settingsIcon);
		
		removeCommands();
		// Both reset steps are needed because the same List object holds every screen.
		deleteAll();
		
		setTitle(LanguageStrings.getString(9));
	
		append(LanguageStrings.getString(13),controller.newArchiveIcon);
		append(LanguageStrings.getString(14),controller.openArchiveIcon);
		append(LanguageStrings.getString(6),controller.aboutIcon);
		append(LanguageStrings.getString(0),controller.quitIcon);
		append(LanguageStrings.getString(1),controller.helpIcon);
		
		addCommand(backCommand);

		// subMode is set in commandAction case 8, so the main menu opens again on the entry that
		// was last picked; -1 leaves the default selection.
		if (controller.subMode!=-1)
			this.setSelectedIndex(controller.subMode, true);

		controller.getDisplay().setCurrent(this);
		controller.switchStatus((byte) 8, (byte) 7);

	}

	public void showSelectedItems()
	{
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this,controller.newArchiveIcon);

		removeCommands();
		deleteAll();

		setTitle(LanguageStrings.getString(13));
		addCommand(backCommand);
		
		addCommand(addItemCommand);
		addCommand(createCommand);
		addCommand(deleteCommand);

		// archiveEntries holds the names shown here; the select-file branch of commandAction adds
		// each full path to archiveNames in the same step.
		for (int temp=0;temp<controller.archiveEntries.size();temp++)
		{
			this.append((String) controller.archiveEntries.elementAt(temp),null);
		}

		// With no entries, string 40 is shown as a stand-alone item; commandAction case 20 spots
		// it by comparing item 0 with that string.
		if (controller.archiveEntries.size()==0)
			this.append(LanguageStrings.getString(40),null);


		controller.getDisplay().setCurrent(this);
		controller.switchStatus((byte) 20, (byte) 19);
	}

	public void showFileList()
	{
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this,controller.fileIcon);
		setTitle(LanguageStrings.getString(39));

		int item=0;
		String temp="";
		removeCommands();
		deleteAll();
		addCommand(backCommand);
		addCommand(selectFileCommand);
		addCommand(openCommand);
		addCommand(doneCommand);
		

		for (int i=0;i<controller.fileList.size();i++)
		{
			temp=(String)controller.fileList.elementAt(i);
			item=temp.length();

			//directory entries end with '/'
			if(temp.charAt(item-1)=='/')
				this.append(temp.substring(0,item-1),controller.fileIcon);
			else if (temp.endsWith(".zip"))
				this.append(temp,controller.settingsIcon);
			else
				this.append(temp,controller.appIcon);
		}

		controller.getDisplay().setCurrent(this);

		// mode may point past the end of a list that has become shorter; setSelectedIndex then
		// throws, and the catch keeps the screen usable.
		try
		{
			if (controller.mode!=-1)
				this.setSelectedIndex(controller.mode, true);

		}catch(Exception e){System.out.println(e);}

		controller.switchStatus((byte) 25, (byte) 24);

	}

	public void showFolderList()
	{

		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this,controller.fileIcon);
		setTitle(LanguageStrings.getString(39));

		int item=0;
		String temp="";
		removeCommands();
		deleteAll();
		// The folder browser has only menu and back commands, so choosing an item arrives as
		// SELECT_COMMAND.
		addCommand(menuCommand);
		addCommand(backCommand);

		for (int i=0;i<controller.fileList.size();i++)
		{
			temp=(String)controller.fileList.elementAt(i);
			item=temp.length();

			if(temp.charAt(item-1)=='/')
				this.append(temp.substring(0,item-1),controller.fileIcon);
			else if (temp.endsWith(".zip"))
				this.append(temp,controller.settingsIcon);
			else
				this.append(temp,controller.appIcon);
		}

		controller.getDisplay().setCurrent(this);

		try
		{
			if (controller.mode!=-1)
				this.setSelectedIndex(controller.mode, true);

		}catch(Exception e){System.out.println(e);}

		controller.switchStatus((byte) 43, (byte) 42);

	}



	public void showSavedList()
	{
		com.siemens.mp.lcdui.Displayable.setHeadlineIcon(this,controller.openArchiveIcon);

		int item=0;
		String temp="";
		removeCommands();
		deleteAll();

		setTitle(LanguageStrings.getString(14));
		addCommand(backCommand);
		addCommand(viewCommand);
		addCommand(extractCommand);

		for (int temp2=0;temp2<controller.history.size();temp2++)
		{
			temp=(String)controller.history.elementAt(temp2);
			item=temp.length();
			
			this.append(temp,null);
		}
	
		controller.getDisplay().setCurrent(this);

		controller.switchStatus((byte) 48, (byte) 47);
	}


	/**
	 * backCommand is not removed here; every show method adds it again, which
	 * has no extra effect for a command already present.
	 */
	public void removeCommands()
	{
		this.removeCommand(okCommand);
		this.removeCommand(yesCommand);
		this.removeCommand(noCommand);

		this.removeCommand(createCommand);
		this.removeCommand(addItemCommand);
		this.removeCommand(deleteCommand);
		this.removeCommand(selectFileCommand);
		this.removeCommand(openCommand);
		this.removeCommand(extractCommand);
		this.removeCommand(viewCommand);
		this.removeCommand(doneCommand);
		this.removeCommand(menuCommand);
	}

	public void commandAction(Command c,Displayable d)
	{
		
		try
		{
			// A negative status makes the list ignore every command.
			if (controller.status<=-1) return;
	
			switch (controller.status)
			{
	
			case 8: //main menu actions
			{
				// The index is stored before anything is dispatched, so that showMainMenu can
				// select it again later.
				controller.subMode=getSelectedIndex();
				
				// The action is chosen by matching the item's text against the localized strings,
				// not by its index.
				String extractS=getString(getSelectedIndex());
				
				
				if (c==List.SELECT_COMMAND)
				{
					if (LanguageStrings.getString(13).equals(extractS))
					{
						AppController.menuChoice=1;
						
						controller.switchStatus((byte) 18, (byte) 8);
	
					}else if (LanguageStrings.getString(14).equals(extractS))
					{
						AppController.menuChoice=2;
	
						controller.switchStatus((byte) 21, (byte) 8);
	
					}else if (LanguageStrings.getString(6).equals(extractS))
					{
						controller.switchStatus((byte) 13, (byte) 8);
	
	
					}else if (LanguageStrings.getString(0).equals(extractS))
					{
						controller.switchStatus((byte) 15, (byte) 8);
	
	
					}else if (LanguageStrings.getString(1).equals(extractS))
					{
						controller.switchStatus((byte) 16, (byte) 8);
					}
				}
				else if (c==backCommand)
				{
					// Back does the same as the entry for string 1 and goes to status 16.
					controller.switchStatus((byte) 16, (byte) 8);
				}
			}
			break;
	
			case 20: //archive item list actions
			{
				if (c==addItemCommand)
				{
					controller.switchStatus((byte) 21,(byte) 20);
	
				}
				else if (c==backCommand)
				{
					// Before the prompt (status 39), lastStatus is set to 19 for cancel and
					// lastStatus2 to 7 for confirm.
					AppController.infoText=LanguageStrings.getString(28);
					AppController.lastStatus=19;
					AppController.lastStatus2=7;
	
					controller.switchStatus((byte) 39, (byte) 20);
				}
				else
				{
					// The placeholder check comes first, so on an empty list any command other
					// than add and back only shows the string 40 message.
					if (this.getString(0).equals(LanguageStrings.getString(40)))
					{
						AppController.infoText=LanguageStrings.getString(40);
						AppController.lastStatus=19;
	
						controller.switchStatus((byte) 34, (byte) 20);
	
					 }
					else if (c==List.SELECT_COMMAND || c==createCommand)
					{
	
						// Creating needs at least one collected item; with none an info
						// message (string 23) is shown and the info alert returns to status 19.
						if (controller.archiveNames.size()>0)
							controller.switchStatus((byte) 29,(byte) 20);
						else
						if (controller.archiveNames.size()==0)
						{
							AppController.infoText=LanguageStrings.getString(23);
							AppController.lastStatus=19;
	
							controller.switchStatus((byte) 34,(byte) 20);
						}
					}
					else if (c==deleteCommand)
					{
						// Confirming the delete prompt goes to status 41 and cancelling it goes
						// back to 19.
						if (this.getSelectedIndex()>-1)
						{
							AppController.infoText=LanguageStrings.getString(31);
							AppController.lastStatus=19;
							AppController.lastStatus2=41;
	
							controller.switchStatus((byte) 39, (byte) 20);
							
						}else if (this.getSelectedIndex()==-1)
						{
							AppController.infoText=LanguageStrings.getString(27);
							AppController.lastStatus=19;
	
							controller.switchStatus((byte) 34, (byte) 20);
						}
					}
				}
			}
			break;
	
			case 25: //file browser actions
			{
				if ((c==openCommand || c==this.SELECT_COMMAND) && this.getSelectedIndex()>-1)
				{
					if (this.getImage(this.getSelectedIndex())== controller.fileIcon)
					{
						String temp=this.getString(this.getSelectedIndex());
	
						controller.rootPath+=temp+"/";
						controller.switchStatus((byte) 21,(byte) 25);
								
					}else
					{
						AppController.infoText=LanguageStrings.getString(29);
						AppController.lastStatus=24;
	
						controller.switchStatus((byte) 34, (byte) 25);
					}
					
				} else if (c==backCommand && !(controller.rootPath.equals("file:///0:/")))
				{
					//go up one directory
					int temp=controller.rootPath.lastIndexOf('/',controller.rootPath.length()-2);
	
					controller.rootPath=controller.rootPath.substring(0,temp+1);
	
					controller.switchStatus((byte) 21,(byte) 25);
	
				}else if (c==backCommand && controller.rootPath.equals("file:///0:/"))
					
					controller.switchStatus((byte) 19, (byte) 25);	
				
				else if (c==doneCommand)
					controller.switchStatus((byte) 19, (byte) 25);
				else if (c==selectFileCommand && this.getSelectedIndex()>-1)
				{
					if (this.getImage(this.getSelectedIndex())==controller.fileIcon)
					{
	
						// mode keeps the highlighted index, so the list opens again on the same
						// item.
						controller.mode=this.getSelectedIndex();
	
						// The folder path ends in '/'; if indexOfItem returns -1 the flow goes on
						// to status 26, and otherwise a prompt with string 38 appears, whose
						// cancel returns to 24 and whose confirm goes to 62.
						controller.pendingName=controller.rootPath+this.getString(this.getSelectedIndex())+"/";
	
						if (controller.indexOfItem((controller.rootPath+this.getString(this.getSelectedIndex())+"/"))==-1)
						{
							controller.switchStatus((byte) 26, (byte) 25);	
						}else
						{
							controller.infoText=LanguageStrings.getString(38);
							controller.lastStatus=24;
							controller.lastStatus2=62;
	
							controller.switchStatus((byte) 39, (byte) 25);
	
						}
					}else
					{
						// A file is added to archiveNames (full path) and archiveEntries (name
						// only) unless indexOfItem finds its path; either way an info alert
						// returns to status 24.
						controller.mode=this.getSelectedIndex();
	
						//do nothing if this file is selected again
						//show already selected prompt
						if (controller.indexOfItem(controller.rootPath+this.getString(this.getSelectedIndex()))!=-1)
						{

							controller.infoText=LanguageStrings.getString(37);

						}else
						{
	
						controller.archiveNames.addElement(controller.rootPath+this.getString(this.getSelectedIndex()));
	
							controller.archiveEntries.addElement(this.getString(this.getSelectedIndex()));
	
							controller.infoText=LanguageStrings.getString(34);
						}
						
						controller.lastStatus=24;
						controller.switchStatus((byte) 34,(byte) 25);
					}
				}
	
			}
			break;
	
			case 43: //folder browser actions
			{
				if ((c==this.SELECT_COMMAND) && this.getSelectedIndex()>-1)
				{
					if (this.getImage(this.getSelectedIndex())== controller.fileIcon)
					{
						String temp=this.getString(this.getSelectedIndex());
						controller.rootPath+=temp+"/";
						controller.switchStatus((byte) 21,(byte) 43);
						
					}else
					{
						// A file sets title and mode before the switch to status 44.
						String temp=this.getString(this.getSelectedIndex());
						controller.mode=this.getSelectedIndex();
	
						controller.title=temp;
	
						controller.switchStatus((byte) 44, (byte) 43);
					}
	
				} else if (c==this.backCommand && !(controller.rootPath.equals("file:///0:/")))
				{
					//go up one directory
					int temp=controller.rootPath.lastIndexOf('/',controller.rootPath.length()-2);
					controller.rootPath=controller.rootPath.substring(0,temp+1);
					controller.switchStatus((byte) 21,(byte) 43);
				}
	
				else if (c==this.backCommand && controller.rootPath.equals("file:///0:/"))
					controller.switchStatus((byte) 7, (byte) 43);	
	
				else if (c==this.menuCommand)
					controller.switchStatus((byte) 7, (byte) 43);
			}
	
			break;
	
			case 48: //saved list actions
			{
				if (c==backCommand)
				{
					AppController.infoText=LanguageStrings.getString(28);
					AppController.lastStatus=47;
					AppController.lastStatus2=7;

					controller.switchStatus((byte) 39, (byte) 48);
				}
				else 
					if ((c==List.SELECT_COMMAND || c==viewCommand) && this.getSelectedIndex()>-1) 
				{
					
					// The name is lowercased only for the extension match; the original string
					// goes into note.
					String temp = this.getString(this.getSelectedIndex()).toLowerCase();
					// An entry ending in '/' is a folder and only brings up the string 36 message.
					if (this.getString(this.getSelectedIndex()).charAt(this.getString(this.getSelectedIndex()).length()-1)=='/')
					{
						AppController.infoText=LanguageStrings.getString(36);
						AppController.lastStatus=47;

						controller.switchStatus((byte) 34, (byte) 48);
						
					}else
					if (temp.endsWith("txt") || temp.endsWith("gif")||temp.endsWith("jpg")||temp.endsWith("png"))
					{
						controller.note=this.getString(this.getSelectedIndex());
						controller.switchStatus((byte) 49, (byte) 48);
					} else
					{
						controller.note=this.getString(this.getSelectedIndex());
						// For any other type, data is set to an empty array before the switch to
						// status 52.
						controller.data="".getBytes();
		
						controller.switchStatus((byte) 52, (byte) 48);
					}
	
				}else if (c==extractCommand)
				{
					controller.switchStatus((byte) 63, (byte) 48);
					controller.lastStatus=47;
					controller.lastStatus2=59;
				}
			}
			break;
			}
		}
		catch (Exception e){System.out.println("generallList :commandAction "+e);e.printStackTrace();}
	}

}
