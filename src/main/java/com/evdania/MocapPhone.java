/*
 * Runs a phone motion capture app: a start form leads to an orientation canvas that records
 * samples into three rotation arrays, then a save form picks a name and one of four export
 * formats. The rotation arrays live here and are handed to the canvas when the interface is built.
 * Each save method reads them directly and streams text or binary output through a JSR 75 file
 * connection under a platform-chosen directory. Both command callbacks change screens through the
 * static Display, which startApp sets up on first start, so startApp must run before any command
 * arrives. Every save refuses to overwrite an existing file and reports failures with an alert.
 */
package com.evdania;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.C3dWriter;
import unnamed.FbxFileTemplates;
import unnamed.LocationProbe;
import unnamed.MocapData;
import unnamed.OrientationCanvas;

/**
 * Receives screen commands through commandAction(Command, Displayable) and the save button's item
 * command through commandAction(Command, Item).
 */
public class MocapPhone extends MIDlet implements CommandListener, ItemCommandListener {
	/**
	 * Static and null until startApp assigns it, or until the constructor does when file support
	 * is missing; every handler dereferences it.
	 */
	private static Display display = null;
	/**
	 * Guards startApp so the screens are built once; MIDP may call startApp again on resume, and
	 * rebuilding would replace the canvas and forms along with the typed file name.
	 */
	private boolean firstStart = true;
	/**
	 * Set once in the constructor; decides the start screen text and is passed to the canvas.
	 */
	private boolean accelerometerAvailable = false;
	private Form helpForm;
	private Form mainForm;
	private Form saveForm;
	private Form savedForm;
	private List poseList;
	private TextField fileName;
	private ChoiceGroup fileType;
	/**
	 * Chosen again on every startApp from the platform property, but the canvas and the
	 * saved-screen message receive only the value from the first start.
	 */
	private String saveDirectory; 
	
	private int frameRate = 24;
	/**
	 * Order matters: save() maps the selected index 0 to 3 onto C3D, MEL, FBX and ASF/AMC in this
	 * order.
	 */
	private String[] fileTypeNames =
	{
		"Vicon (*.C3D)",
		"Maya (*.MEL)", 
		"Autodesk (*.FBX)", 
		"Acclaim (*.ASF & *.AMC)"
	};

	/**
	 * Index 0 or 1 becomes the pose argument of saveAsfAmc, selecting the standingPose or
	 * sittingPose lines.
	 */
	private String[] poseNames =
	{
		"Standing",
		"Sitting"
	};
	
	/**
	 * At 24 frames per second for 60 minutes, 24 * 60 * 60 = 86400 frames, so each float array
	 * below takes 345600 bytes.
	 */
	private int maxFrames = frameRate * 60 * 60;
	/**
	 * Passed to the canvas at construction and read directly by every save method with no copy, so
	 * index j here is frame j of the capture.
	 */
	private float[] rotationX = new float[maxFrames];
	private float[] rotationZ = new float[maxFrames];
	private float[] rotationY = new float[maxFrames];

	private static String rootPath = "e:/";
	private static String simulatorDirectory = "e/MSSEMC/Media files/other/";	
	private static String defaultDirectory = (rootPath + "MSSEMC/Media files/other/");	
	private static String othersDirectory = (rootPath + "Others/");
	
	/**
	 * Commands are compared by identity in commandAction, so each screen must carry these exact
	 * instances; the Help commands are distinct objects that open different help.
	 */
	private final static Command captureCommand = new Command("Capture", Command.OK, 1);
	private final static Command exitCommand = new Command("Exit", Command.EXIT, 1);

	/**
	 * These two, the capture Help and Exit are attached to the canvas.
	 */
	private final static Command stopRecordCommand = new Command("Stop & Record", Command.ITEM, 1);
	private final static Command resetStartCommand = new Command("Reset & Start", Command.ITEM, 2);
	private final static Command captureHelpCommand = new Command("Help", Command.HELP, 1);
	
	/**
	 * okCommand is the save button's default item command, delivered to commandAction(Command,
	 * Item); backCommand sits on both saveForm and savedForm.
	 */
	private final static Command okCommand = new Command("OK", Command.ITEM, 1);
	private final static Command backCommand = new Command("Back", Command.ITEM, 2);
	private final static Command saveHelpCommand = new Command("Help", Command.HELP, 1);

	/**
	 * backToSaveCommand is on poseList and helpForm and always returns to saveForm.
	 */
	private final static Command backToSaveCommand = new Command("Back", Command.ITEM, 1);
	private final static Command poseHelpCommand = new Command("Help", Command.HELP, 1);
	
	private OrientationCanvas motionCanvas = null;
	
	/**
	 * Probing for the JSR 75 FileConnection class by name turns a missing optional API into a
	 * catchable ClassNotFoundException.
	 */
	public MocapPhone() {
		firstStart = true;
		
		try {
			Class.forName("javax.microedition.io.file.FileConnection");
		} catch (ClassNotFoundException e) {
			// Without file support the alert is shown and destruction is requested; the display is
			// fetched here because startApp has not run yet.
			Alert alert = new Alert("Unsupported Phone", 
					"JSR 75 is not supported on this phone. You will not be able to save any mocap data.", 
					null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			display = Display.getDisplay(this);
			display.setCurrent(alert);
			destroyApp(false);
			notifyDestroyed();
		}
		
		// The probe instance is obtained before querying orientation support; the answer decides
		// between sensor input and the keypad keys described on the start screen.
		LocationProbe.getInstance();
		accelerometerAvailable = LocationProbe.isOrientationSupported();
	}

	protected void startApp()
	{
		// The simulator prefix picks simulatorDirectory, the second vendor prefix picks
		// othersDirectory, and any other platform gets defaultDirectory.
		String platform = System.getProperty("microedition.platform");

		if(platform.startsWith("SunMicrosystems_wtk"))
		{
			saveDirectory = simulatorDirectory;
		}
		else if(platform.startsWith("Nokia"))
		{
			saveDirectory = othersDirectory;
		}
		else
		{
			saveDirectory = defaultDirectory; 
		}
		
		// Everything below builds the screens and the canvas once; later calls only refresh
		// saveDirectory.
		if(firstStart) 
		{
			mainForm = new Form("Dana Quill's Mocap Phone");

			// Blank items laid out with newlines before and after act as vertical spacers.
			StringItem sp0 = new StringItem("", " ");
			sp0.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);

			StringItem sp2 = new StringItem("", " ");
			sp2.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);
						
			mainForm.append(sp0);
						
			StringItem big0 = new StringItem("", "Dana Quill's\n");
			big0.setLayout(Item.LAYOUT_NEWLINE_AFTER);
			big0.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
			mainForm.append(big0);

			StringItem big1 = new StringItem("", "Mocap Phone 1.0\n");
			big1.setLayout(Item.LAYOUT_NEWLINE_AFTER);
			big1.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
			mainForm.append(big1);

			mainForm.append(sp2);
						
			StringItem source;
			
			if(accelerometerAvailable) {
				source = new StringItem("", 
						"Accelerometer is available for motion capture on this phone. " +
						"Point, roll & pitch the phone to generate motion data.\n");
			} else {
				source = new StringItem("", 
						"Accelerometer is NOT available for motion capture on this phone. " +
						"Use keys 1/3, 4/6, 7/9 to simulate azimuth, roll & pitch.\n");
			}

			source.setLayout(Item.LAYOUT_NEWLINE_AFTER);
			mainForm.append(source);
			
			mainForm.addCommand(captureCommand);
			mainForm.addCommand(exitCommand);
			mainForm.setTitle("Dana Quill's Mocap Phone");
			mainForm.setCommandListener(this);

			// Rotation arrays go in X, Z, Y order, the same argument order saveC3d uses for
			// C3dWriter.toCoordinates.
			motionCanvas = new OrientationCanvas(saveDirectory, 
					rotationX, rotationZ, rotationY, 
					accelerometerAvailable, 
					maxFrames);
			motionCanvas.addCommand(stopRecordCommand);
			motionCanvas.addCommand(resetStartCommand);
			motionCanvas.addCommand(captureHelpCommand);			
			motionCanvas.addCommand(exitCommand);
			motionCanvas.setCommandListener(this);

			saveForm = new Form("Dana Quill's Mocap Phone");
			// Up to 256 characters; save() rejects only an empty name, and the text is used as
			// given as the file name stem and, for MEL, the procedure name.
			fileName = new TextField("File name:", "", 256, TextField.ANY);
			saveForm.append(fileName);
			// EXCLUSIVE keeps exactly one entry selected, so getSelectedIndex in save() returns 0
			// to 3.
			fileType = new ChoiceGroup("File type:", Choice.EXCLUSIVE, fileTypeNames, null);
			saveForm.append(fileType);
			// A BUTTON item whose default command is okCommand, so activating it calls
			// commandAction(Command, Item) and then save().
			StringItem saveButton = new StringItem("Save Mocap Data", "", Item.BUTTON);
			saveButton.setDefaultCommand(okCommand);
			saveButton.setItemCommandListener(this);
			saveForm.append(saveButton);			
			saveForm.addCommand(backCommand);			
			saveForm.addCommand(saveHelpCommand);
			saveForm.setCommandListener(this);

			// IMPLICIT list: choosing a pose fires List.SELECT_COMMAND, which commandAction turns
			// into a call to saveAsfAmc.
			poseList = 
				new List("Select ASF/AMC Pose", List.IMPLICIT, poseNames, null);
			poseList.addCommand(backToSaveCommand);
			poseList.addCommand(poseHelpCommand);
			poseList.setCommandListener(this);
			
			savedForm = new Form("Dana Quill's Mocap Phone");
			
			StringItem s5 = new StringItem("", " ");
			s5.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);

			StringItem s6 = new StringItem("", " ");
			s6.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);

			savedForm.append(s5);

			StringItem big3 = new StringItem("", "Dana Quill's\n");
			big3.setLayout(Item.LAYOUT_NEWLINE_AFTER);
			big3.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
			savedForm.append(big3);

			StringItem big4 = new StringItem("", "Mocap Phone 1.0\n");
			big4.setLayout(Item.LAYOUT_NEWLINE_AFTER);
			big4.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
			savedForm.append(big4);

			savedForm.append(s6);
						
			// The message embeds saveDirectory as it was when this form was built.
			StringItem source4 = new StringItem("", 
			"Motion capture data saved to '" + saveDirectory 
		    + "'. For more information, visit http://mocapphone.example/mocap");
			source4.setLayout(Item.LAYOUT_NEWLINE_AFTER);
			savedForm.append(source4);
			
			savedForm.addCommand(backCommand);
			savedForm.setCommandListener(this);

			// help
			helpForm = new Form("Dana Quill's Mocap Phone");
			StringItem h0 = new StringItem("", "Selecting Vicon C3D format will result in 2 position data files - a pose & a motion file.");
			StringItem h1 = new StringItem("", "Maya MEL usage - " +
					"Enter the animation script name followed by the object name at the MEL command line, " +
					"e.g. 'dance nurbsCube1'.");		
			StringItem h2 = new StringItem("", "You can use Autodesk FbxConverter to convert FBX animation files into 3DS & COLLADA format.");
			StringItem h3 = new StringItem("", "Selecting Acclaim format will result in 2 position data files - a skeleton ASF & a motion AMC file.");
			h0.setLayout(Item.LAYOUT_NEWLINE_AFTER);
			h1.setLayout(Item.LAYOUT_NEWLINE_AFTER);
			h2.setLayout(Item.LAYOUT_NEWLINE_AFTER);
			h3.setLayout(Item.LAYOUT_NEWLINE_AFTER);
			helpForm.append(h0);
			helpForm.append(h1);
			helpForm.append(h2);
			helpForm.append(h3);
			helpForm.addCommand(backToSaveCommand);
			helpForm.setCommandListener(this);
			
			// Display is fetched here, or in the constructor on a phone without JSR 75, and every
			// command handler uses it.
			display = Display.getDisplay(this);
			display.setCurrent(mainForm);
			firstStart = false;
		}
	}

	protected void pauseApp() {}

	protected void destroyApp(boolean unconditional) {}
   
	/**
	 * Works in two passes: the first chain handles commands tied to the source screen, and the
	 * second handles shared commands matched by identity whatever the source.
	 */
	public void commandAction(Command c, Displayable d) {
		if(d == mainForm) {
			if(c == captureCommand) {
				display.setCurrent(motionCanvas);
			}
		} else if(d == motionCanvas) {
			// Reset & Start passes 0 to reset before enabling recording, matching the help text's
			// promise of a return to frame #0.
			if(c == resetStartCommand) {
				motionCanvas.reset(0);
				motionCanvas.setRecording(true);
			} else if(c == stopRecordCommand) {
				// only offer saving once samples have been captured
				if(motionCanvas.getSampleCount() > 0) {
					// Recording is switched off before leaving the canvas, and backCommand
					// switches it off again on return, so only Reset & Start resumes capture.
					motionCanvas.setRecording(false);
					display.setCurrent(saveForm);
				} else {
					// An alert shown with setCurrent returns to the canvas once it is dismissed.
					Alert alert = new Alert("Nothing to Save", "Select 'Reset & Start' to perform some motion capture first.", null, AlertType.INFO);
					alert.setTimeout(Alert.FOREVER);
					display.setCurrent(alert);
				}
			} else if(c == okCommand) {
				save();
		    }
		}

		if(c == backToSaveCommand) {
			display.setCurrent(saveForm);
		} else if(c == List.SELECT_COMMAND) {
			// poseList is the only List here, so the cast holds; its selected index is the pose
			// number 0 or 1.
			int pose = ((List)d).getSelectedIndex();

			// Reuses the name typed on saveForm, so the ASF/AMC pair shares the stem other formats
			// would use.
			saveAsfAmc(fileName.getString(), motionCanvas.getSampleCount(), pose);
		} else if(c == exitCommand) {
			destroyApp(false);
			notifyDestroyed();
		} else if(c == backCommand) {
			// Back from saveForm or savedForm returns to the canvas with recording off.
			motionCanvas.setRecording(false);
			display.setCurrent(motionCanvas);
		} else if(c == captureHelpCommand) {
			Alert alert = new Alert("Motion capture", 
					"Select 'Reset & Start' to go to frame #0 & start the motion capture. " +
					"Select 'Stop & Record' to stop recording & save the Mocap data.", 
					null, AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert);
		} else if(c == saveHelpCommand) {
			// Save help opens helpForm, whose backToSaveCommand leads back to saveForm.
			display.setCurrent(helpForm);
		} else if (c == poseHelpCommand) {
			Alert alert = new Alert("ASF/AMC Pose", 
					"Select a human pose for the Acclaim format, this will be reflected in the ASF & AMC files. " +
					"The motion capture data will be applied to the head.", 
					null, AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert);
		}
	}
	
	/**
	 * Only the save button carries an item command, so okCommand here means save.
	 */
	public void commandAction(Command c, Item i) {
		if(c == okCommand) {
			save();
		}
	}
	
	/**
	 * Reads the chosen format index and either warns about an empty name or dispatches; the first
	 * three formats write at once with the current sample count, while ASF/AMC first detours
	 * through poseList.
	 */
	private void save() 
	{
		int n = fileType.getSelectedIndex();
		// size() counts characters, so a name made only of spaces passes this check.
		if(0 == fileName.size())
		{
			Alert alert = new Alert("Enter file name", "Please enter a name for the file.", null, AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert);
		}
		else
		{
			if(0 == n)
			{
				// save mocap data to C3D
				saveC3d(fileName.getString(), motionCanvas.getSampleCount());
			}

			if(1 == n)
			{
				// save mocap data to MEL
				saveMel(fileName.getString(), motionCanvas.getSampleCount());
			}
			
			if(2 == n)
			{
				// save mocap data to FBX
				saveFbx(fileName.getString(), motionCanvas.getSampleCount());
			}

			if(3 == n)
			{
				// save mocap data to ASF & AMC
				// first show list of poses
				display.setCurrent(this.poseList);
			}
		}
	}
	
	/**
	 * Writes a MEL procedure named after the file that sets and keys rx, ry and rz for each frame
	 * from 1 to frames - 1, with every line ended by CR LF.
	 */
	private void saveMel(String filename, int frames) {
		String name = filename + ".mel";
		FileConnection f = null;
		OutputStream o = null;
		
		try {
			// Opening does not create the file, so exists() can be checked first and the save
			// aborted without touching an existing file.
			f = (FileConnection)Connector.open("file:///" + saveDirectory + name);

			if(f.exists()) {
				// The catch block tests this message to choose the name-clash alert instead of the
				// storage alert.
				throw new IOException("FileExists");
			}

			f.create();
			o = f.openOutputStream();

			String l0 = null;
			String l1 = null;
			String l2 = null;
			String l3 = null;
			String l4 = null; 
			String l5 = null; 
			String l6 = null;
			
			// With the help text's example, file name dance gives 'global proc dance(string
			// $objectName) {', called as 'dance nurbsCube1'.
			l0 = "global proc " + filename + "(string $objectName) {";
			o.write(l0.getBytes());
			o.write(13);
			o.write(10);
			
			// Starts at 1, so sample 0 is never keyed; frames = 3 writes keys at times 1 and 2
			// only.
			for(int i = 1; i < frames; ++i) {
				l0 = "currentTime " + i + ";"; 
				l1 = "setAttr ($objectName+\".rx\") " + rotationX[i] + ";";
				l2 = "setKeyframe ($objectName+\".rx\");";
				l3 = "setAttr ($objectName+\".ry\") " + rotationY[i] + ";";
				l4 = "setKeyframe ($objectName+\".ry\");";
				l5 = "setAttr ($objectName+\".rz\") " + rotationZ[i] + ";";
				l6 = "setKeyframe ($objectName+\".rz\");";
				
				o.write(l0.getBytes());
				o.write(13);
				o.write(10);
				o.write(l1.getBytes());
				o.write(13);
				o.write(10);
				o.write(l2.getBytes());
				o.write(13);
				o.write(10);
				o.write(l3.getBytes());
				o.write(13);
				o.write(10);
				o.write(l4.getBytes());
				o.write(13);
				o.write(10);
				o.write(l5.getBytes());
				o.write(13);
				o.write(10);
				o.write(l6.getBytes());
				o.write(13);
				o.write(10);
			}

			l0 = "print \"Mocap Phone by Dana Quill (http://mocapphone.example/mocap)\\n\";";
			o.write(l0.getBytes());			
			o.write(13);
			o.write(10);
			o.write('}');
			o.write(13);
			o.write(10);

			// The stream closes before its connection; success then shows savedForm.
			o.close();
			f.close();

			display.setCurrent(savedForm);
		} catch (Exception e) {
			// Releases whichever of stream and connection was opened before the failure; every
			// exception other than the name clash shows the storage alert.
			close(o, f);
			Alert alert;
			if(e.getMessage() == "FileExists") {
				alert = new Alert("Filename Exists", 
						"The file '" 
						+ name 
						+ "' already exists. Please use a different file name.",
						null, AlertType.ERROR);
			} else {
				alert = new Alert("Removable Storage", 
						"Please insert removable storage to continue. " +
						"Ensure the media has the following directory '"
						+ saveDirectory + "'.",
						null, AlertType.ERROR);				
			}
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert);
		}
	}

	/**
	 * Writes two files with one stem: the ASF skeleton copied line by line from
	 * MocapData.asfSkeleton, then the AMC motion with a three-line header and, per frame from 1 to
	 * frames - 1, a frame number, a head rotation line and the chosen pose's lines.
	 */
	private void saveAsfAmc(String filename, int frames, int pose) {
		String filenameAsf = filename + ".asf";
		String filenameAmc = filename + ".amc";
		FileConnection fAsf = null;
		OutputStream oAsf = null;
		FileConnection fAmc = null;
		OutputStream oAmc = null;

		try {
			fAsf = (FileConnection)Connector.open("file:///" + saveDirectory + filenameAsf);

			if(fAsf.exists()) {
				throw new IOException("FileExists");
			}

			fAsf.create();
			oAsf = fAsf.openOutputStream();

			for(int i = 0; i < MocapData.asfSkeleton.length; ++i) {
				oAsf.write(MocapData.asfSkeleton[i].getBytes());
				oAsf.write(13);
				oAsf.write(10);
			}
			
			oAsf.close();
			fAsf.close();

			// The AMC file is opened only after the ASF has been written and closed.
			fAmc = (FileConnection)Connector.open("file:///" + saveDirectory + filenameAmc);

			if(fAmc.exists()) {
				throw new IOException("FileExists");
			}

			fAmc.create();
			oAmc = fAmc.openOutputStream();

			String l0 = null; 
			String l1 = null;
			
			// The AMC header is the first three lines of MocapData.amcHeader, so that array must
			// hold at least three.
			oAmc.write(MocapData.amcHeader[0].getBytes());
			oAmc.write(13);
			oAmc.write(10);
			oAmc.write(MocapData.amcHeader[1].getBytes());
			oAmc.write(13);
			oAmc.write(10);
			oAmc.write(MocapData.amcHeader[2].getBytes());
			oAmc.write(13);
			oAmc.write(10);

			for(int j = 1; j < frames; ++j) {
				l0 = "" + j;
				// The head line lists rotations in X, Y, Z order, e.g. 'head 10.0 -5.0 0.0'.
				l1 = "head " + rotationX[j] + " " + rotationY[j] + " " + rotationZ[j];

				oAmc.write(l0.getBytes());
				oAmc.write(13);
				oAmc.write(10);
				oAmc.write(l1.getBytes());
				oAmc.write(13);
				oAmc.write(10);

				// The count comes from standingPose, so sittingPose must be at least as long. A
				// pose other than 0 or 1 writes blank lines only.
				for(int i = 0; i < MocapData.standingPose.length; ++i) {
					if(0 == pose) {
						oAmc.write(MocapData.standingPose[i].getBytes());
					} else if (1 == pose){
						oAmc.write(MocapData.sittingPose[i].getBytes());
					}
					oAmc.write(13);
					oAmc.write(10);
				}	
			}

			oAmc.close();
			fAmc.close();

			display.setCurrent(savedForm);
		} catch (Exception e) {
			// Both pairs are released; the AMC pair is still null if the failure came during the
			// ASF.
			close(oAsf, fAsf);
			close(oAmc, fAmc);
			Alert alert;
			if(e.getMessage() == "FileExists") {
				alert = new Alert("Filename Exists", 
						"The file '" 
						+ filename 
						+ "' already exists. Please use a different file name.",
						null, AlertType.ERROR);
			} else {
				alert = new Alert("Removable Storage", 
						"Please insert removable storage to continue. " +
						"Ensure the media has the following directory '"
						+ saveDirectory + "'.",
						null, AlertType.ERROR);				
			}
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert);
		}
	}
	
	/**
	 * Writes two binary files from the writer's header: a pose file with parameter blocks and a
	 * zero data block, then a motion file whose header records the last frame and whose body holds
	 * 16 bytes per frame.
	 */
	private void saveC3d(String filename, int frames) {
		C3dWriter c3d = new C3dWriter();

        int lastFrameLow;

        int lastFrameHigh;

        String poseFilename = filename + "-pose.c3d";
        String motionFilename = filename + ".c3d";
        FileConnection f = null;
        OutputStream o = null;

		try
		{
		    // pose
		    f = (FileConnection) Connector.open("file:///" + 
		    		saveDirectory + poseFilename);

		    if(f.exists())
		    {
		        throw new IOException("FileExists");
		    }

		    f.create();

		    o = f.openOutputStream();

            // Bytes 8 and 9 of this writer's header array are overwritten; the pose file gets 16
            // and 0, and the motion file later replaces them with its own values.
            c3d.header[8] = 16;
            c3d.header[9] = 0;

            // Header block
		    o.write(c3d.header, 0, c3d.header.length);

            // parameter section
		    for (int block = 0; block < 16; ++block)
		    {
		        // Sixteen copies of the same parameter block follow the header.
		        o.write(c3d.parameterBlock, 0, c3d.parameterBlock.length);
		    }

            // data section of the file 256 bytes
            for (int i = 0; i < 256; ++i)
		    {
		        // 256 zero bytes complete the pose file.
		        o.write(0);
		    }

		    o.close();
		    f.close();

		    // motion
	        f = (FileConnection) Connector.open("file:///" +
	        		saveDirectory + motionFilename);

		    if(f.exists())
		    {
		        throw new IOException("FileExists");
		    }

		    f.create();

		    o = f.openOutputStream();

            // Splits frames into full 256s and a remainder, then stores remainder - 1: frames =
            // 300 leaves 44 after one pass and then 43, so bytes 8 and 9 become 43 and 1; frames =
            // 256 skips the loop and gives 255 and 0.
            lastFrameHigh = 0;
            lastFrameLow = frames;

            // adjust frame number for C3D
            while(lastFrameLow > 256)
            {
                lastFrameLow = lastFrameLow - 256;

                lastFrameHigh = lastFrameHigh + 1;
            }

            lastFrameLow = lastFrameLow - 1;

		    // The cast keeps the low 8 bits, so a low value above 127 becomes a negative byte with
		    // the same bit pattern.
		    c3d.header[8] = (byte)lastFrameLow;
		    c3d.header[9] = (byte)lastFrameHigh;

            // Header block
		    o.write(c3d.header, 0, c3d.header.length);

			// Frame 0 is skipped, so frames - 1 records of 16 bytes follow the header: two points
			// of four two-byte values each.
			for(int j = 1; j < frames; ++j)
			{
                // calculate coordinates for C3D
                int[] xyz = C3dWriter.toCoordinates(rotationX[j], rotationZ[j], rotationY[j]);  

                // point 1
                //        x
				o.write(xyz[0]);
                // Each coordinate goes out as one byte, the low 8 bits of the int, followed by
                // this zero byte; xyz entries are written in order 0, 2, 1.
                o.write(0);

                //        y
                o.write(xyz[2]);
                o.write(0);

                //        z
                o.write(xyz[1]);
                o.write(0);

                // Two zero bytes end the first point's four-value record.
                o.write(0x00);
                o.write(0x00);

                // point 2
                o.write(0x7f);
                // The second point has the same fixed bytes in every frame, independent of the
                // captured rotations.
                o.write(0x00);

                o.write(0x7f);
                o.write(0x00);

                o.write(0x7f);
                o.write(0x00);

                o.write(0x00);
                o.write(0x00);
            }

            // 256 trailing zero bytes
            for (int i = 0; i < 256; ++i)
		    {
		        // 256 trailing zeros end the motion file, as in the pose file.
		        o.write(0);
		    }

            o.close();
		    f.close();

		    display.setCurrent(savedForm);
		}
        catch (Exception e)
        {
    		close(o, f);
    		Alert alert;	
	    	
	    	if(e.getMessage() == "FileExists")
	    	{
	    		alert = new Alert("Filename Exists", 
	    				"The file '" 
	    				+ motionFilename
	    				+ "' already exists. Please use a different file name.",
	    				null, AlertType.ERROR);
	    	}
	    	else
	    	{
	    		alert = new Alert("Removable Storage", "Please insert removable storage to continue. " +
	    				"Ensure the media has the following directory '"
	    				+ saveDirectory + "'.",
	    				null, AlertType.ERROR);				
	    	}
	    	
	    	alert.setTimeout(Alert.FOREVER);
	    	display.setCurrent(alert);
        }
	}
	
	/**
	 * Writes a text FBX file from three template line sets wrapped around three generated rotation
	 * channels, X, Y and Z, each keyed at every frame from 0 to frames - 1.
	 */
	private void saveFbx(String filename, int frames) {
		int i;

		FbxFileTemplates fbx = new FbxFileTemplates();
		
		String l0 = null;

		String name = filename + ".fbx";
		
		FileConnection f = null;
		OutputStream o = null;
		
		try {
			f = (FileConnection)Connector.open("file:///" + saveDirectory + name);

			if(f.exists())
			{
				throw new IOException("FileExists");
			}

			f.create();
			o = f.openOutputStream();

			// header lines
			for(i=0; i < fbx.headerLines.length; ++i)
			{
				o.write(fbx.headerLines[i].getBytes());
				o.write(13);
				o.write(10);
			}

			// The same formatted frame-count string ends both the LocalTime and ReferenceTime
			// lines, so both spans run from 0 to that value.
			l0 = FbxFileTemplates.formatTime(frames);
			o.write(("        LocalTime: 0," + l0).getBytes());
			o.write(13);
			o.write(10);

			o.write(("        ReferenceTime: 0," + l0).getBytes());
			o.write(13);
			o.write(10);

			for(i=0; i < fbx.modelAnimationLines.length; ++i)
			{
				o.write(fbx.modelAnimationLines[i].getBytes());
				o.write(13);
				o.write(10);
			}

			// add channels for three dimensions
			// begin channel
			int r;
			String d = "";
			float value = 0;
			// j selects both the channel label and the source array: 0 for X with rotationX, 1 for
			// Y with rotationY, 2 for Z with rotationZ.
			for(int j = 0; j < 3; ++j) 
			{
				if(0 == j)
				{
					d = "X";	
				}
				else if(1 == j)
				{
					d = "Y";
				}
				
				else if(2 == j)
				{
					d = "Z"; 
				}
				
			    o.write(("                    Channel: \"" + d + "\" {").getBytes());
			    o.write(13);
			    o.write(10);

			    o.write("                    Default: 0".getBytes());
			    o.write(13);
			    o.write(10);

			    o.write("                    KeyVer: 4004".getBytes());
			    o.write(13);
			    o.write(10);

				// key count
			    o.write(("                    KeyCount: " + frames).getBytes());
			    o.write(13);
			    o.write(10);

			    o.write("                    Key: ".getBytes());
			    o.write(13);
			    o.write(10);

				// create key values
				for(r = 0; r < frames; ++r) 
				{
					if(0 == j)
					{
						value = rotationX[r];
					}
					else if(1 == j)
					{
						value = rotationY[r];
					}
					else if(2 == j)
					{
						value = rotationZ[r];
					}

					// Builds one key line per frame from the frame index and its rotation value.
					l0 = FbxFileTemplates.formatKeyValue(r, value);

					// time stamp and rotation value of this frame
					o.write(l0.getBytes()); 
					o.write(13);
					o.write(10);
				}

			    o.write("                    Color: 1,1,1".getBytes());
			    o.write(13);
			    o.write(10);
				
			    o.write("                    }".getBytes());
			    o.write(13);
			    o.write(10);
			}

			// end of channel

			for(i=0; i < fbx.sceneLines.length; ++i)
			{
				// The scene template lines close the file after the channels.
				o.write(fbx.sceneLines[i].getBytes());
				o.write(13);
				o.write(10);
			}

			o.close();
			f.close();

			display.setCurrent(savedForm);
		} catch (Exception e) {
			close(o, f);
			Alert alert;
			if(e.getMessage() == "FileExists") {
				alert = new Alert("Filename Exists", 
						"The file '" 
						+ name 
						+ "' already exists. Please use a different file name.",
						null, AlertType.ERROR);
			} else {
				alert = new Alert("Removable Storage", 
						"Please insert removable storage to continue. " +
						"Ensure the media has the following directory '"
						+ saveDirectory + "'.",
						null, AlertType.ERROR);				
			}
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert);
		}
	}

	/**
	 * Closes what a failed save left open. Either may be null or already closed.
	 */
	private static void close(OutputStream o, FileConnection f) {
		try {
			if(o != null) {
				o.close();
			}
		} catch (IOException e) {}
		try {
			if(f != null) {
				f.close();
			}
		} catch (IOException e) {}
	}
}
