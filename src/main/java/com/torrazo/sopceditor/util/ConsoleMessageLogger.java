package com.torrazo.sopceditor.util;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.ui.ientity.messages.MessageLoggerUtils;

import java.io.PrintStream;

/*
 * This class provides a simple handling of messages,  
 * if <code>doShowNumericProgress</code> is <code>true</code>
 * all progress messages are shown
 * <p>
 * Message are ignored if they are identical to the previous message.  
 * if <code>doShowIdenticalRepeats</code> is <code>true</code>
 * show all messages.
 * @see getInstance()
 *
 */
public class ConsoleMessageLogger implements IMessageLogger {

	private static ConsoleMessageLogger justTheOne;
	
	//Set to true to see all progress messages
	private boolean doShowNumericProgress = false;

	//set to true the show messages identical to the last message
	private boolean doShowIdenticalRepeats=  false;
	
	/**
	 * Holds the text of the last message printed. Filtered messages never update it, so repeats
	 * are compared with what was actually printed.
	 */
	private String lastMessageText = "";
	
	/**
   * Return instance of ConsoleMessageLogger
   */
	public static ConsoleMessageLogger getInstance() {
		// Shared instance, created on the first call.
		if (justTheOne == null) justTheOne = new ConsoleMessageLogger();
		return justTheOne;
	}
	
	private boolean debug = false;

  public void setDebug(boolean debug)
  {
    this.debug = debug;
  }
	
	private static boolean isNumericProgress(IMessage message){
		boolean result = false;
		// A message counts as numeric progress when its object is an Integer.
		if((message != null) && (message.getObject() instanceof Integer)){
			result = true;
		}
		return result;
	}
	
	/*
	 * Print the message to the console; errors go to System.err
	 */
	public void receiveMessage(IMessage message) {
		if(message==null){ 
			return;
		}
		
		// Debug-level messages are dropped unless setDebug(true) has been called.
		if(!debug && EMessageLevel.Debug.equals(message.getLevel()) ){
			return;
		}
		
		
		if(isNumericProgress(message) && !doShowNumericProgress){ 
			return;
		}
		
		String text = MessageLoggerUtils.formatErrorMessage(message, false);
			
		// Only back-to-back duplicates are suppressed: A, B, A prints all three.
		if ( lastMessageText.equals(text)  && ! doShowIdenticalRepeats){
			return;
		}
		
		PrintStream console = System.out;
		// Only the Error level goes to System.err. Every other level goes to System.out.
		if (EMessageLevel.Error.equals(message.getLevel())){
			console = System.err;
		}
		console.println(text);
		lastMessageText = text;			
	}
	
}
