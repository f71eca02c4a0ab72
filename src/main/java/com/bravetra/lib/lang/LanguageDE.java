/*
 * German text table that Language.loadLanguage installs for LANGUAGE_DE. Language.getText passes
 * each id here and afterwards fills any {0} and {1} placeholders in the returned string. Every
 * case returns at once, so no case falls through to the next. Some ids return an empty string, and
 * ids outside the switch get the default branch's English marker. Strings that start with <html>
 * carry markup and colours, while plain strings are returned exactly as written.
 */
package com.bravetra.lib.lang;

import com.bravetra.lib.interfaces.ILanguage;

public class LanguageDE implements ILanguage {

	@Override
	public String getText(int textId) {
		
		// Callers refer to texts only by number through ILanguage.getText. Each id must therefore
		// match the entry with the same number in the other table that Language can load, and
		// moving a string to another id changes what every caller shows.
		switch (textId) {
			case 1: return "Lambda";
			case 2: return "Datei";
			case 3: return "Hilfe";
			case 4: return "Beenden";
			case 5: return "Über";
			case 6: return "Zurück";
			case 7: return "Speichern";
			// {0} is filled by Language.getText(id, int) or getText(id, String). For example,
			// getText(8, 3000) places 3000 inside the bold span of this label.
			case 8: return "<html><font color=#cbc9fd><b>Mindestdrehzahl: {0}</b></font></html>";
			case 9: return "<html><font color=#cbc9fd><b>Unterbrechungszeit: {0}ms</b></font></html>";
			// This entry has two placeholders. getText(10, 2000, 8000) puts 2000 at {0} and 8000
			// at {1}. If only the one-parameter overload is used, {1} stays in the output as
			// literal text.
			case 10: return "<html>Geben Sie eine Mindestdrehzahl zwischen {0} und {1} ein, ab der der Quickshifter aktiviert werden soll</html>";
			case 11: return "<html>Geben Sie eine Verzögerungszeit zwischen {0} und {1} ms ein. Diese kann vor allem bei Motorrädern mit zähem Schaltmechanismus helfen, wenn beim Hochschalten der nächste Gang nicht richtig eingelegt wird oder während der Fahrt ausspringt</html>";
			case 12: return "<html><font color=#cbc9fd><b>Verzögerung: {0}ms</b></font></html>";
			case 13: return "Weiter";
			case 14: return "<html><font color=#cbc9fd><b>Drehzahlfaktor</b></font></html>";
			// {0} and {1} touch the neighbouring tags and words with no space, so the substituted
			// values appear joined to the text beside them.
			case 15: return "<html><font color=#cbc9fd><b>{0}</b></font>-Takt Motor mit einer Zündspule pro<font color=#cbc9fd><b>{1}</b></font>Zylinder</html>";
			// This entry has no placeholder, so any parameter passed through Language.getText
			// finds nothing to replace and the text is returned unchanged.
			case 16: return "<html><p align=center><b>Kein Gerät angeschlossen</b><br>Zur Zeit kann kein Gerät erkannt werden. Bitte schliessen Sie einen Pk-Power Quickshifter an Ihren Rechner an!</p></html>";
			case 17: return "Erweitert. Wählen Sie diese Option, wenn die ECU einen Fehler meldet";
			case 18: return "Stellen Sie eine Unterbrechungszeit zwischen {0} und {1} Millisekunden ein";
			case 19: return "<html><font color=#cbc9fd><b>Modus</b></font></html>";
			case 20: return "<html>Schauen Sie nach, ob Sie beim Hochschalten Druck- oder Zugkraft auf das Schaltgestänge ausüben. Dies impliziert die Arbeitsweise des Sensors.</html>";
			case 21: return "Druck";
			case 22: return "Zug";
			case 23: return "Lambdasonde";
			case 24: return "Lambdasonden";
			case 25: return "Korrekturfaktor {0}";
			case 26: return "Default wiederherstellen";
			case 27: return "AFR NEU";
			case 28: return "AFR vorher";
			case 29: return "Keine Auswertung möglich! Bitte wiederholen Sie den Vorgang.";
			case 30: return "Verbinden";
			case 31: return "Aktuelle Einstellungen";
			case 32: return "Aktuelle Einstellungen anzeigen";
			case 33: return "Unterbrechungszeit";
			// Ids 34 to 41 return an empty string instead of reaching default, so a caller using
			// them gets blank text, not the fallback marker.
			case 34: return "";
			case 35: return "";
			case 36: return "";
			case 37: return "";
			case 38: return "";
			case 39: return "";
			case 40: return "";
			case 41: return "";
			// This entry is a centred HTML paragraph with no placeholder, used as a fixed status
			// text.
			case 42: return "<html><p align=center>Das Gerät ist nicht konfiguriert!<p></html>";
			case 43: return "Kein Gerät gefunden!";
			case 44: return "";
			case 45: return "";
			case 46: return "Firmware";
			case 47: return "Mindestdrehzahl";
			case 48: return "Seriennummer";
			case 49: return "Typ";
			case 50: return "Die Einstellungen wurden erfolgreich im Gerät gespeichert. Bitte schalten Sie die Zündung aus und wieder ein, damit die Einstellungen übernommen werden.";
			case 51: return "";
			case 52: return "";
			case 53: return "Bitte warten ...";
			case 54: return "";
			case 55: return "Bitte geben Sie eine Verzögerungszeit zwischen {0} und {1} ms ein!";
			case 56: return "Fehler";
			case 57: return "Warnung";
			case 58: return "Pk-Power Dragon";
			case 59: return "Map öffnen";
			case 60: return "Map speichern";
			case 61: return "Map laden";
			case 62: return "Map senden";
			case 63: return "Bemerkung";
			case 64: return "Map Nr. {0}";
			case 65: return "Zylinder {0}";
			case 66: return "Gang {0}";
			case 67: return "Quickshifter";
			case 68: return "TP";
			case 69: return "Schaltblitz";
			case 70: return "Umgebung";
			case 71: return "Gang-Setup";
			case 72: return "";
			case 73: return "Sprit";
			case 74: return "";
			case 75: return "Pk-Power Dragon Dateien";
			// The "\r\n" puts the substituted detail from {0} on its own line under the message.
			// Entries 84, 85 and 86 use the same layout.
			case 76: return "Die Map konnte nicht geladen werden!\r\n{0}";
			case 77: return "<html><font color=#cbc9fd><b>Aktuelle Gas-Position Einstellungen</b></font></html>";
			case 78: return "Minimum (0%)";
			case 79: return "Maximum (100%)";
			case 80: return "Setup";
			case 81: return "";
			case 82: return "";
			// This fragment is wrapped in <font> with no outer <html>, unlike most marked-up
			// entries. Apart from {0}, it is returned exactly as written.
			case 83: return "<font color=#dcceec><b>Ungültige Werte! Die Differenz zwischen Minimum und Maximum muss mindestens {0} betragen.</b></font>";
			case 84: return "Die Map konnte nicht gesendet werden! \r\n{0}";
			case 85: return "Die Einstellungen konnten nicht übernommen werden!\r\n{0}";
			case 86: return "Die Map konnte nicht gespeichert werden! \r\n{0}";
			case 87: return "Die Map wurde gespeichert.";
			case 88: return "Ungültige Datei {0}";
			// Two values, a quoted file name at {0} and a reason at {1}, are substituted here, so
			// this entry needs the two-parameter getText. A path such as C:\test stays intact
			// because Language quotes each parameter before replaceAll.
			case 89: return "Die Datei '{0}' konnte nicht geladen werden: {1}!";
			case 90: return "Die Datei '{0}' existiert bereits. Möchten Sie sie ersetzen?";
			case 91: return "Speichern unter";
			case 92: return "Kein Gerät angeschlossen!";
			case 93: return "Pk-Power Bootloader Dateien";
			case 94: return "Der Vorgang wurde erfolgreich abgeschlossen. Bitte schalten Sie die Zündung aus und wieder ein.";
			// {0} takes an error code. For example, getText(95, 5) makes the text end with
			// "ErrorCode: 5".
			case 95: return "Der Vorgang konnte nicht abgeschlossen werden!\r\n Bitte wiederholen Sie den Vorgang!. ErrorCode: {0}";
			case 96: return "Kopieren";
			case 97: return "Einfügen & Senden";
			case 98: return "Dieses Programm kann mit dem angeschlossenem Gerät nicht kommunizieren! Bitte schliessen Sie ein Pk-Power Dragon Gerät an.";
			case 99: return "Diese Software Version ist veraltet und kann mit dem angeschlossenem Gerät nicht kommunizieren. Sie müssen ein Update durchführen. Gehen Sie dazu in 'Umgebung->Software Update' und starten Sie ein dort Update.";
			case 100: return "Die Firmware Version des angeschlossenen Geräts ist veraltet und dieses Programm kann mit dem Gerät nicht kommunizieren. Sie müssen ein Update unter 'Umgebung->Firmware Update' durchführen.";
			case 101: return "Es liegen keine neue Updates vor.";
			case 102: return "Es liegt eine Update für diese Software vor. Wollen Sie dieses Update jetzt herunterladen?";
			case 103: return "Es liegen neue Updates für das angeschlossene Gerät vor. Wollen Sie diese Updates jetzt herunterladen?";
			case 104: return "Es liegen neue Updates für diese Software und das angeschlossene Gerät vor. Wollen Sie diese Updates jetzt herunterladen?";
			case 105: return "Ja";
			case 106: return "Nein";
			case 107: return "Das Update wurde erfolgreich heruntergeladen. Sie müssen die Software neu starten, damit die Änderungen wirksam werden.";
			case 108: return "Manche Dateien konnten nicht heruntergeladen werden. Bitte starten Sie das Update erneut!";
			case 109: return "Das Update konnte nicht heruntergeladen werden: {0}";
			case 110: return "Update-Suche";
			case 111: return "Firmware-Update";
			case 112: return "Sprache";
			case 113: return "";
			case 114: return "Die ausgewählte Datei passt nicht zum angeschlossenen Gerät!";
			case 115: return "Die ausgewählte Firmware ist zu alt. Es ist nicht möglich, eine ältere Firmware-Version auf das Gerät zu installieren";
			case 116: return "Die ausgewählte Firmware ist aktuell auf dem Gerät installiert.";
			// Only {0} is substituted, with the version string the caller passes. The rest of the
			// HTML is fixed.
			case 117: return "<html><p align=center>Pk-Power Dragon<br>Version: {0}<br>www.vendor.example<br>info@vendor.example<br>© 2011 Alle Rechte vorbehalten<p></html>";
			case 118: return "Update-Check fehlgeschlagen! Stellen Sie sicher, dass eine Verbindung ins Internet existiert.";
			case 119: return "Start Tracing";
			case 120: return "Stop Tracing";
			case 121: return "Start P4 Max Power";
			case 122: return "Stop P4 Max Power";
			case 123: return "Die Verbindung zum Service konnte nicht geöffnet werden: {0}.";
			case 124: return "Ok";
			case 125: return "Abbrechen";
			case 126: return "Die ausgewählte Firmware passt nicht zu diesem Gerät.";
			// Entries 127 to 130 share one colour and each wraps a single {0} value, so one call
			// with one parameter fills each label.
			case 127: return "<html><font color=#64d6fc><p align=center>Typ: {0}<p><font></html>";
			case 128: return "<html><font color=#64d6fc><p align=center>Seriennr.: {0}<p><font></html>";
			case 129: return "<html><font color=#64d6fc><p align=center>Firmware: {0}<p><font></html>";
			case 130: return "<html><font color=#64d6fc><p align=left>Aktuelle Gerät-Firmware: {0}<p><font></html>";
			case 131: return "Es liegen nicht gespeicherte Änderungen vor. Wollen Sie Ihre Änderungen verwerfen und eine andere Map öffnen?";
			case 132: return "Es liegen nicht gespeicherte Änderungen vor. Wollen Sie Ihre Änderungen verwerfen und eine andere Map laden?";
			// Entries 133 to 136 are short labels with no placeholders. They are returned as plain
			// strings without HTML.
			case 133: return "Einfach";
			case 134: return "Gang";
			case 135: return "Zylinder";
			case 136: return "Gang & Zylinder";
			case 137: return "Recovery Datei von: {0}";
			case 138: return "Es liegen keine Back-Up Dateien vor.";
			case 139: return "Es liegen nicht gespeicherte Änderungen vor. Wollen Sie trotzdem fortfahren?";
			// Entries 140 to 146 are centred confirmation texts that put a gear or cylinder number
			// at {0}. Of these, only 142 also uses {1} and needs the two-parameter overload.
			case 140: return "<html><p align=center>Die Daten einzelner Zylinder sind unterschiedlich. Wenn Sie fortfahren, werden für alle Zylinder die Daten des Zylinders Nr. <font color=#64d6fc><b>{0}</b></font> übernommen. Wollen Sie fortfahren?</p></html>"; 
			case 141: return "<html><p align=center>Die Daten einzelner Gänge sind unterschiedlich. Wenn Sie fortfahren, werden für alle Gänge die Daten des Ganges Nr. <font color=#64d6fc><b>{0}</b></font> übernommen. Wollen Sie fortfahren?</p></html>"; 
			case 142: return "<html><p align=center>Die Daten einzelner Gänge oder Zylinder sind unterschiedlich. Wenn Sie fortfahren, werden für alle Gänge die Daten des Ganges Nr. <font color=#64d6fc><b>{0}</b></font> und Zylinders Nr. <font color=#64d6fc><b>{1}</b></font> übernommen. Wollen Sie fortfahren?</p></html>";
			case 143: return "<html><p align=center>Die Daten einzelner Gänge für jeweilige Zylinder sind unterschiedlich. Wenn Sie fortfahren, bekommt jeder Zylinder die Daten des Ganges Nr. <font color=#64d6fc><b>{0}</b></font>. Wollen Sie fortfahren?</p></html>";
			case 144: return "<html><p align=center>Die Daten einzelner Zylinder sind unterschiedlich. Wenn Sie fortfahren, werden für jeden Gang die Daten des Zylinders Nr. <font color=#64d6fc><b>{0}</b></font> übernommen. Wollen Sie fortfahren?</p></html>";
			case 145: return "<html><p align=center>Die Daten einzelner Gänge sind unterschiedlich. Wenn Sie fortfahren, werden für alle Zylinder die Daten des Ganges Nr. <font color=#64d6fc><b>{0}</b></font> übernommen. Wollen Sie fortfahren?</p></html>";
			case 146: return "<html><p align=center>Die Daten einzelner Zylinder sind unterschiedlich. Wenn Sie fortfahren, werden für alle Gänge die Daten des Zylinders Nr. <font color=#64d6fc><b>{0}</b></font> übernommen. Wollen Sie fortfahren?</p></html>";
			// Ids 147 and 148 are empty entries, like the earlier gaps, so they never reach the
			// default marker.
			case 147: return "";
			case 148: return "";
			case 149: return "Spalten bis Ende kopieren";
			case 150: return "Mittlere Spalte interpolieren";
			case 151: return "Map Nr. {0} aktiv";
			case 152: return "Aktiviere Map Nr. {0}";
			case 153: return "Soll die Map Nr. {0} wirklich aktiviert werden?";
			case 154: return "Drehzahl";
			case 155: return "Gangabhängig";
			// {0} is inserted as given. Any rounding or decimal format of the factor must be
			// applied by the caller before it passes a String or an int.
			case 156: return "Sie müssen die Übersetzung mit dem Faktor {0} multiplizieren!";
			case 157: return "Start-Drehzahl {0}";
			case 158: return "Stop-Drehzahl {0}";
			case 159: return "";
			// This entry ends with a space and has no placeholder, so a value the caller appends
			// after it appears after a gap.
			case 160: return "TP Filter: ";
			case 161: return "TP Interpolation";
			case 162: return "AFR Verlauf";
			case 163: return "AFR Zielwerte";
			case 164: return "Neue Abstimmung beginnen";
			case 165: return "Letzte Abstimmung fortsetzen";
			case 166: return "Motorradmodell";
			case 167: return "Bitte geben Sie ein Motorradmodell ein!";
			case 168: return "Folgende Zeichen sind nicht erlaubt: {0}";
			case 169: return "Verzögerung";
			case 170: return "Es liegt kein gespeicherter Tuningvorgang vor!";
			case 171: return "Es liegen keine Daten vor!";
			case 172: return "Letzte Korrekturen verwerfen";
			case 173: return "Letzte Korrekturen übernehmen";
			// {0} takes the smoothing value. Entry 175 supplies a separate word that a caller can
			// pass as that value when it is off.
			case 174: return "Glättung: {0}";
			case 175: return "Aus";
			case 176: return "Diese Map ist mit diesem Gerät nicht kompatibel!";
			case 177: return "Diese Map ist zu keinem Dragon-Gerät kompatibel!";
			case 178: return "Kein AFR Gerät angeschlossen!";
			case 179: return "Senden";
			case 180: return "Start AFR Messung";
			case 181: return "Stop AFR Messung";
			
			// Ids outside the switch, such as 0, negative numbers or numbers above 181, land here.
			// They get this English marker instead of null, so Language.getText always has a
			// string to run replaceAll on.
			default: return "No text found!";
		}
	}

}
