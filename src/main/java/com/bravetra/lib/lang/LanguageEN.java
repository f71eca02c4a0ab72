/*
 * Maps a numeric text id to a fixed English string for the user interface, through one switch in
 * which every case returns at once. Many strings begin with <html> and carry colour, bold and
 * paragraph markup for components that render HTML text. Many also hold {0} and {1} placeholders
 * that the caller fills with numbers, names or error details. Any id without a case gets a fixed
 * fallback text.
 */
package com.bravetra.lib.lang;

import com.bravetra.lib.interfaces.ILanguage;

/**
 * Has no fields, so the result of getText depends only on the id, and one instance can be shared
 * freely.
 */
public class LanguageEN implements ILanguage {

	/**
	 * The ids form one flat numbering shared by menus, dialogs, labels and messages, so each
	 * number has to keep its meaning for the callers that use it. For example, getText(7) returns
	 * Save, while getText(0) or getText(182) reach the fallback at the end.
	 */
	@Override
	public String getText(int id) {
		
		// Each case returns directly, so no break statements are needed and no case can fall
		// through into the next one.
		switch (id) {
			// Ids 1 to 7 are short captions with no markup and no placeholders.
			case 1 :						return "Lambda";
			case 2 :						return "File";
			case 3 :						return "Help";
			case 4 :						return "Exit";
			case 5 :						return "About";
			case 6 :						return "Back";
			case 7 :						return "Save";
			// {0} takes the current minimum rpm, so a value of 3000 would read Minimum RPM: 3000
			// in bold, coloured text.
			case 8 :						return "<html><font color=#cbc9fd><b>Minimum RPM: {0}</b></font></html>";
			// The ms unit is already part of the string, so the caller passes only the bare number
			// of milliseconds for {0}.
			case 9 :						return "<html><font color=#cbc9fd><b>Kill time: {0}ms</b></font></html>";
			// The joined literals form a single constant string at compile time, and the space
			// before each closing quote keeps the words apart. {0} and {1} are the lower and upper
			// bounds of the allowed range.
			case 10 :						return "<html>Enter minimum rpm between {0} and {1}, from " +
												"which the Quickshifter is to be activated</html>";
			case 11 :						return "<html>Enter delay time between {0} and {1} ms. This may help especially in " +
												"motorcycles with gentle shift mechanism if the new gear is not engaged correctly " +
												"while upshifting or driving.</html>";
			case 12 :						return "<html><font color=#cbc9fd><b>Delay: {0}ms</b></font></html>";
			case 13 :						return "Next";
			// This heading has no placeholder, unlike the neighbouring labels in ids 12 and 15.
			case 14 :						return "<html><font color=#cbc9fd><b>Rpm factor</b></font></html>";
			// {0} fills the number in front of -Stroke, and {1} fills the value in front of valve.
			// Both are shown bold in the same colour as the headings.
			case 15 :						return "<html><font color=#cbc9fd><b>{0}</b></font>" +
												"-Stroke engine with one ignition coil per" +
												"<font color=#cbc9fd><b>{1}</b></font>" +
												"valve</html>";
			// A centred paragraph with a <br> splits the message into a bold title line and an
			// explanation line below it.
			case 16 : 						return "<html><p align=center><b>No device connected</b>" +
												"<br>Currently no device can be detected. Please connect the Pk-Power Kill Box to your computer!</p></html>";
			case 17 :						return "Extended. Select this option if you get an error message via tacho.";
			// Plain text with no HTML that reuses the two range bounds of the kill time prompt,
			// for a caller that reports an entered value outside that range.
			case 18 : 						return "Please set kill time between {0} and {1} ms!";
			// Heading for the mode choice; ids 21 and 22 supply the two options that can be
			// offered under it.
			case 19 :						return "<html><font color=#cbc9fd><b>Mode</b></font></html>";
			case 20 :						return "<html>Check to see whether you are applying compression or pulling force on " +
												"the gear shift linkage while upshifting. This implies the operating mode of the sensor.</html>";
			case 21 :						return "Push";
			case 22 :						return "Pull";
			case 23 :						return "Lambda oxygen sensor";
			case 24 :						return "Lambda oxygen sensors";
			// {0} is the correction factor value, and the string adds no unit to it.
			case 25 :						return "Correction factor {0}";
			case 26 :						return "Recover Default";
			case 27 :						return "AFR NEW";
			case 28 :						return "AFR last";
			case 29 :						return "Evaluation not possible! Please retry.";
			case 30 :						return "Connect";
			case 31 : 						return "Current Settings";
			case 32 :						return "Show current settings";
			case 33 :						return "Kill Time";
			case 34 :						return "";
			case 35 : 						return "";
			case 36 : 						return "";
			case 37 :						return "";
			case 38 :						return "";
			case 39 :						return "";
			case 40 :						return "";
			case 41 :						return "";
			case 42 :						return "<html><p align=center>This device is not configured!<p></html>";
			case 43 :						return "No device found!";
			case 44 : 						return "";
			case 45 : 						return "";
			case 46 : 						return "Firmware";
			case 47 : 						return "Minimum RPM";
			case 48 : 						return "Serial number";
			case 49 : 						return "Version";
			// Shown after a successful write to the device, and tells the user that the ignition
			// must be switched off and on again before the settings take effect.
			case 50 :						return "The settings have been successfully applied to the device. " +
												"Please turn off and turn on again the ignition in order to apply the settings.";
			case 51 : 						return "";
			case 52 : 						return "";
			case 53 :						return "Please wait ...";
			// Joins a bold Delay heading and the prompt wording of id 11 with an HTML line break,
			// so a single label can show both parts.
			case 54:						return "<html><font color=#cbc9fd><b>Delay</b></font><br>" +
												"Enter delay time between {0} and {1} ms. This may help especially in " +
												"motorcycles with gentle shift mechanism if the new gear is not engaged correctly " +
												"while upshifting or driving.</html>";
			case 55:						return "Please enter delay time between {0} and {1} ms!";
			case 56:						return "Error";
			case 57:						return "Warning";
			case 58:						return "Pk-Power Dragon";
			case 59:						return "Open Map";
			case 60:						return "Save Map";
			case 61:						return "Load Map";
			case 62:						return "Send Map";
			case 63:						return "Comment";
			// {0} is a map number; ids 65 and 66 use the same pattern for valve and gear numbers.
			case 64:						return "Map no. {0}";
			case 65:						return "Valve {0}";
			case 66:						return "Gear {0}";
			case 67:						return "Quickshifter";
			case 68:						return "TP";
			case 69:						return "Shift Light";
			case 70:						return "Environment";
			case 71:						return "Gear Setup";
			case 72:						return "";
			case 73:						return "Fuel";
			case 74:						return "";
			case 75:						return "Pk-Power Dragon Files";
			// The \r\n puts the detail in {0} on its own line below the summary, and ids 84 to 86
			// follow the same layout.
			case 76:						return "Map could not be loaded!\r\n{0}";
			case 77:						return "<html><font color=#cbc9fd><b>Current throttle position settings </b></font></html>";
			case 78:						return "Minimum (0%)";
			case 79:						return "Maximum (100%)";
			case 80:						return "Setup";
			case 81:						return "";
			case 82:						return "";
			// {0} is the smallest gap that is allowed between the minimum and maximum values set
			// in ids 78 and 79.
			case 83:						return "<font color=#dcceec><b>Invalid values! Difference between minimum and maximum must be {0} at least.</b></font>";
			case 84:						return "Map could not be sent! \r\n{0}";
			case 85:						return "Settings could not be applied!\r\n{0}";
			case 86:						return "Map could not be saved! \r\n{0}";
			case 87:						return "Map has been saved.";
			case 88:						return "Invalid File {0}";
			// Takes two arguments: {0} is the file name shown in quotes, and {1} is the reason the
			// load failed.
			case 89:						return "File '{0}' could not be loaded: {1}!";
			case 90:						return "File '{0}' already exists. Would you like to replace it?";
			case 91:						return "Save as";
			case 92:						return "No device connected!";
			case 93:						return "Pk-Power Bootloader Files";
			case 94:						return "Process has been completed successfully. Please turn off the ignition and turn it on again.";
			// {0} takes an error code, not a message text.
			case 95:						return "Process could not be completed!\r\n Please repeat the process!. ErrorCode: {0}";
			case 96:						return "Copy";
			case 97:						return "Insert & Send";
			case 98:						return "This program cannot communicate with the connected device.! Please connect the Pk-Power Dragon device.";
			// Names the Environment caption that id 70 also supplies; id 100 points to the same
			// caption.
			case 99:						return "This software version is obsolete and cannot communicate with the connected device. You have to perform an Update. Go to 'Environment->Software Update' and start the Update from there.";
			case 100:						return "The firmware Version of the connected device is obsolete and this program cannot communicate with the device. You have to perform an Update under 'Environment->Firmware Update'.";
			case 101:						return "No new Updates available.";
			// Ids 102 to 104 offer an update for the software alone, for the device alone, or for
			// both, and ids 105 and 106 supply the Yes and No answers.
			case 102:						return "New update for this software available. Do you want to download this Update immediately?";
			case 103:						return "New updates available for the connected device. Do you want to download these updates immediately?";
			case 104:						return "New updates available for this software and the connected device. Do you want to download this update immediately?";
			case 105:						return "Yes";
			case 106:						return "No";
			case 107: 						return "Update has been downloaded successfully. You must restart the software to apply the new settings.";
			case 108:						return "Some of the files could not be downloaded. Please restart the update!";
			case 109:						return "Update could not be downloaded: {0}";
			case 110:						return "Update Search";
			case 111:						return "Update Firmware";
			case 112:						return "Language";
			case 113:						return "";
			case 114:						return "Chosen file is not compatible with the connected device!";
			case 115:						return "Chosen firmware is obsolete. It is not possible to install an older firmware version on the device";
			case 116:						return "Chosen firmware installed on the device is up to date.";
			case 117:						return "<html><p align=center>Pk-Power Dragon" +
												"<br>Version: {0}" +
												"<br>www.vendor.example" +
												"<br>info@vendor.example" +
												"<br>\u00a9 2011 All rights reserved<p></html>";
			case 118:						return "Update check failed! Make sure the internet connection is enabled.";
			case 119:						return "Start Tracing";
			case 120:						return "Stop Tracing";
			case 121:						return "Start P4 Max Power";
			case 122:						return "Stop P4 Max Power";
			case 123:						return "Connection to the service could not be established: {0}.";
			case 124:						return "OK";
			case 125:						return "Cancel";
			case 126:						return "Chosen firmware is not compatible with this device.";
			// Ids 127 to 130 each take one value in {0}, namely the type, serial number, firmware
			// and latest firmware, all in the same colour.
			case 127:						return "<html><font color=#64d6fc><p align=center>Type: {0}<p><font></html>";
			case 128:						return "<html><font color=#64d6fc><p align=center>SerialNo.: {0}<p><font></html>";
			case 129:						return "<html><font color=#64d6fc><p align=center>Firmware: {0}<p><font></html>";
			case 130:						return "<html><font color=#64d6fc><p align=left>Latest device firmware: {0}<p><font></html>";
			// Ids 131 and 132 differ only in open versus load, which matches the Open Map and Load
			// Map captions of ids 59 and 61.
			case 131:						return "The map has been changed. Do you want to discard your changes and open a different map?";
			case 132:						return "The map has been changed. Do you want to discard your changes and load a different map?";
			// Ids 133 to 136 name four modes: Simple, Gear, Valve, and Gear & Valve. The warnings
			// in ids 140 to 146 tell which gear or valve data will be copied to the others.
			case 133:						return "Simple";
			case 134:						return "Gear";
			case 135:						return "Valve";
			case 136:						return "Gear & Valve";
			case 137:						return "Recovery file of: {0}";
			case 138:						return "No back-Up files available.";
			case 139:						return "No saved changes available. Do you want to continue anyway?";
			case 140:						return "<html><p align=center>Data of individual valves are different. If you continue, data of valve No. <font color=#64d6fc><b>{0}</b></font> will be applied to all valves. Do you want to continue?</p></html>";
			case 141:						return "<html><p align=center>Data of individual gears are different. If you continue, data of gear No. <font color=#64d6fc><b>{0}</b></font> will be applied to all gears. Do you want to continue?</p></html>";
			// Among these warnings only id 142 needs two arguments, with the gear number in {0}
			// and the valve number in {1}.
			case 142:						return "<html><p align=center>Data of individual gears or valves are different. If you continue, data of gear No. <font color=#64d6fc><b>{0}</b></font> and valve No. <font color=#64d6fc><b>{1}</b></font> will be applied to all gears. Do you want to continue?</p></html>";
			case 143:						return "<html><p align=center>Data of individual gears for particular valves are different. If you continue, each valve will be applied the data of gear No. <font color=#64d6fc><b>{0}</b></font>. Do you want to continue?</p></html>";
			case 144:						return "<html><p align=center>Data of individual valves are different. If you continue, data of valve No. <font color=#64d6fc><b>{0}</b></font> will be applied to each gear. Do you want to continue?</p></html>";
			case 145:						return "<html><p align=center>Data of individual gears are different. If you continue, data of gear No. <font color=#64d6fc><b>{0}</b></font> will be applied to all valves. Do you want to continue?</p></html>";
			case 146:						return "<html><p align=center>Data of individual valves are different. If you continue, data of valve No. <font color=#64d6fc><b>{0}</b></font> will be applied to all gears. Do you want to continue?</p></html>";
			case 147:						return "";
			case 148:						return "";
			case 149:						return "Copy to columns end";
			case 150:						return "Interpolate middle column";
			case 151:						return "Map No. {0} active";
			case 152:						return "Activate Map No. {0}";
			case 153:						return "Are you sure you want to activate map No. {0}?";
			case 154:						return "Rpm";
			case 155:						return "Gear selective";
			case 156:						return "You must multiply the transmission by factor {0}!";
			case 157:						return "Start rpm {0}";
			case 158:						return "Stop rpm {0}";
			case 159:						return "";
			case 160:						return "TP Filter: ";
			case 161:						return "TP Interpolation";
			case 162:						return "AFR waveform";
			case 163:						return "AFR Target Values";
			case 164:						return "Start new tuning";
			case 165:						return "Continue last tuning";
			case 166:						return "Type of motorbike";
			case 167:						return "Please enter type of motorbike!";
			// {0} lists the rejected characters, so a name holding / and * could show both of them
			// here.
			case 168:						return "The following characters are not allowed: {0}";
			case 169:						return "Delay";
			case 170:						return "No saved tuning data available!";
			case 171:						return "No data available!";
			case 172:						return "Discard latest adjustments";
			case 173:						return "Apply latest adjustments";
			case 174:						return "Equalization: {0}";
			case 175:						return "Off";
			case 176:						return "This map is not compatible with this device!";
			case 177:						return "This map is not compatible with any Dragon device!";
			case 178:						return "Currently no AFR device can be detected!";
			case 179:						return "Send";
			case 180:						return "Start AFR measuring";
			case 181:						return "Stop AFR measuring";
		}
	
		// Reached for every id without a case, including zero, negative ids and any id above 181,
		// so a missing text shows this string instead of null.
		return "No text found!";
	}
}
