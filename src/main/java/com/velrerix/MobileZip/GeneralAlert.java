/*
 * Reuses one Alert for three kinds of question: a confirm/cancel dialog, an info message with a
 * single OK, and a confirm/cancel prompt. Each show method swaps in its own commands, sets the
 * title and text, and makes the alert current. It then calls controller.switchStatus with the
 * status that commandAction later matches. When the user answers, commandAction picks its action
 * from AppController.status. For the info message and the prompt it returns to
 * AppController.lastStatus or lastStatus2, so the caller must set those before the alert is shown.
 */
package com.velrerix.MobileZip;

import com.siemens.mp.resource.Resource;

import com.velrerix.framework.utils.LanguageStrings;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * 
 * Alert used for dialogs, info messages and prompts;
 * its confirm commands carry the Siemens center key icon
 *
 */
public class GeneralAlert extends Alert implements CommandListener 
{
	private AppController controller; //Application controller
	private Display display;

	//dialog commands
	private Command backCommand;
	private Command cancelCommand;
	private com.siemens.mp.lcdui.Command confirmCommand;
	private com.siemens.mp.lcdui.Command okCommand;

	/**
	 * The Siemens center key icon is shown on the confirm and OK commands so they map to the
	 * center key.
	 */
	private static final char centerIcon = Resource.getCenterKeyIcon(1);

	public int pendingState = 0;

	public GeneralAlert(AppController controller)
	{

		// No title is given here because each show method sets its own.
		super(null);
		try
		{
		this.controller = controller;
		display = controller.getDisplay();

		backCommand = new Command("", Command.BACK,2);
		// Confirm and OK are both OK-type commands carrying the center key icon; confirm has the
		// higher priority (1 against 2).
		confirmCommand = new com.siemens.mp.lcdui.Command(LanguageStrings.getString(7), Command.OK, 1, centerIcon);
		okCommand = new com.siemens.mp.lcdui.Command(LanguageStrings.getString(2), Command.OK, 2,centerIcon);
		cancelCommand = new Command(LanguageStrings.getString(8), Command.BACK,2);

		this.setCommandListener(this);
		// backCommand stays on the alert for its whole life, since clearCommands never removes
		// it; the back key therefore always reaches commandAction.
		this.addCommand(backCommand);
		
		}catch(Exception e){System.out.println("EXCEPTION [@GeneralAlert] Constructor"+e);}
	}

	public void showDialog(String title, String string) 
	{
		// Removes the commands left from the previous use so they do not pile up; backCommand is
		// not touched.
		clearCommands();
		this.addCommand(confirmCommand);
		this.addCommand(cancelCommand);

		this.setTitle(title);
		this.setString(string);
		display.setCurrent(this);
		// Status 17 is the case commandAction handles for this dialog.
		controller.switchStatus((byte) 17, (byte) 16);

	}

	public void showInfo(String text) 
	{		
		clearCommands();
		
		this.setTitle(LanguageStrings.getString(9));
		this.setString(text);
		this.addCommand(okCommand);
		display.setCurrent(this);
		
		controller.switchStatus((byte) 35, (byte) 34);

	}

	public void showPrompt(String text) 
	{
		clearCommands();

		this.setTitle(LanguageStrings.getString(9));
		this.setString(text);
		this.addCommand(confirmCommand);
		this.addCommand(cancelCommand);
		
		display.setCurrent(this);
	
		controller.switchStatus((byte) 40, (byte) 39);
	}

	/**
	 * Removing a command the alert does not hold has no effect, so this works whatever was shown
	 * before.
	 */
	private void clearCommands() 
	{
		this.removeCommand(okCommand);
		this.removeCommand(confirmCommand);
		this.removeCommand(cancelCommand);	
	}

	/**
	 * Commands are compared by reference, and a command that does not fit the current status falls
	 * through and does nothing.
	 */
	public void commandAction(Command command, Displayable arg1) 
	{
		try{

			switch (AppController.status)
			{
		
			case 17:
			{
				if (command==cancelCommand || command==backCommand)
				{
					controller.switchStatus((byte) 7, (byte) 17);
	
				}
				else if (command==confirmCommand)
				{
					// Returns straight after exitApp so nothing else runs.
					controller.midlet.exitApp();
					return;
				}
			}
			break;
			case 35:
			{
				if ((command==okCommand || command==backCommand))
				{
					controller.switchStatus(AppController.lastStatus, (byte) 35);
					
				}
			}
			break;
			case 40:
			{
				if ((command==cancelCommand || command==backCommand))
				{
					controller.switchStatus(AppController.lastStatus, (byte) 40);
					
				} else if (command==confirmCommand)
				{
					// Cancel and back go to lastStatus, while confirm goes to lastStatus2; with
					// lastStatus 19 and lastStatus2 7, cancel leads to 19 and confirm to 7.
					controller.switchStatus(AppController.lastStatus2, (byte) 40);
				}
			}
			break;
			}
		}catch(Exception e) 
		{
			System.out.println("EXCEPTION [@GeneralList] @CommandAction"+e);;
		}
	}

}
