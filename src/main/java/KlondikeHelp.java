/*
 * Shows the game's rules and key bindings in a modal alert that stays until the user dismisses it.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

class KlondikeHelp {
	private Displayable previous ;
	private static String mytext="  Do it for rank put the card to an another color upper card or top screen.\n"+
"\n"+
"Control:\n"+
" 4-left\n"+ 
" 6-right\n"+ 
" 2-store\n"+ 
" 5-deal\n"+ 
" 8-select\n"+ 
" #-exit\n"+      
"\n"+      
"Freeware\n"+  
"by\n"+      
"author@mail.example";  


   private KlondikeHelp() {}

   /**
    * Replaces the current screen of the given display with the help alert.
    */
   public static void showHelp( Display parent ) {
	   Alert dialog = new Alert("Help");
	   dialog.setTimeout(Alert.FOREVER);
	   dialog.setString(mytext);
	   parent.setCurrent(dialog);
   }
}
