/*
 * Runs the MIDlet headless under MicroEmulator and checks the game on its live KlondikeCanvas.
 * start() ensures a Klondike MIDlet is running and fetches its canvas before each test; clear(),
 * lay() and waste() then set the board arrays directly, and keys() presses keypad keys. In the
 * board, level[0][0] marks the stock, level[1][0] holds the waste, level[3..6][0] hold the
 * foundations, and column i's cards start at level[i][3]. The tests share one MIDlet, and a test
 * that ends it relies on start() to launch another.
 */
import static org.junit.Assert.*;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Drives the Klondike MIDlet as MicroEmulator runs it; a card is suit*13+rank. */
public class KlondikeTest {
	/**
	 * Values follow suit*13+rank, so RED8 is suit 0, rank 7, and BLACKK is suit 2, rank 12.
	 */
	static final int CLOSED=KlondikeCanvas.closed,RED7=6,RED8=7,REDK=12,BLACK7=32,BLACK8=33,BLACKK=38;
	KlondikeCanvas game;

	@Before public void start() throws InterruptedException {
		// Only launches when needed, so most tests reuse the running MIDlet and its canvas.
		if(!(MIDletBridge.getCurrentMIDlet() instanceof Klondike))startMidlet();
		game=(KlondikeCanvas)shown(KlondikeCanvas.class);
	}
	static void startMidlet() {
		// The headless property must be set before MicroEmulator starts.
		System.setProperty("java.awt.headless","true");
		Headless.main(new String[]{"--rms","memory","--appclassloader","system","Klondike"});
	}
	static Display display() { return Display.getDisplay(MIDletBridge.getCurrentMIDlet()); }
	/** The host sets a screen current on its own thread: waits up to 2 s for one of this class. */
	static Object shown(Class c) throws InterruptedException {
		// Polls 200 times at 10 ms; after the wait it returns whatever is current, so a caller's
		// cast fails if no screen of that class appeared.
		for(int i=0;i<200 && !c.isInstance(display().getCurrent());i++)Thread.sleep(10);
		return display().getCurrent();
	}
	static DisplayAccess host() { return MIDletBridge.getMIDletAccess().getDisplayAccess(); }
	static boolean shows(Command c) {
		Vector v=host().getCurrentUI().getCommandsUI();
		for(int i=0;i<v.size();i++)if(((CommandUI)v.elementAt(i)).getCommand()==c)return true;
		return false;
	}
	/** An empty board with the cursor on column 0 and no stock; then columns are laid by lay(). */
	void clear() {
		// Sets all 24 slots of all 7 columns to -1, which also empties the stock, waste and
		// foundation cells.
		for(int i=0;i<7;i++)for(int j=0;j<24;j++)game.level[i][j]=-1;
		game.deckp=-1;game.dealp=-1;game.plx=0;game.pls=-1;game.sly=0;
	}
	/**
	 * Cards are laid bottom-up from slot 3.
	 */
	void lay(int col,int... cards) { for(int j=0;j<cards.length;j++)game.level[col][3+j]=(byte)cards[j]; }
	/** Puts one card on the waste as the last one left in the stock. */
	void waste(int card) { game.deck[0]=(byte)card;game.deckp=0;game.dealp=0;game.level[1][0]=(byte)card; }
	/**
	 * Each character is passed as a key code; MIDP's number, star and pound key codes equal their
	 * character codes.
	 */
	void keys(String s) { for(int i=0;i<s.length();i++)game.keyPressed(s.charAt(i)); }

	@Test public void startDealsSevenColumnsAndStock() throws InterruptedException {
		startMidlet();
		start();
		boolean[] seen=new boolean[52];
		for(int i=0;i<7;i++){
			// Column i has i face-down cards and then one face-up card at slot 3+i, and getY()
			// reports that top slot.
			for(int j=0;j<i;j++)assertTrue((game.level[i][3+j]&CLOSED)!=0);
			assertEquals(0,game.level[i][3+i]&CLOSED);
			assertEquals(3+i,game.getY(i));
			// The mask keeps the card value, dropping the closed flag so each card can be counted.
			for(int j=3;j<=3+i;j++)seen[game.level[i][j]&63]=true;
		}
		assertEquals(23,game.deckp);
		// The 28 column cards and the 24 stock cards together must cover all 52 values.
		for(int i=0;i<=23;i++)seen[game.deck[i]]=true;
		for(int i=0;i<52;i++)assertTrue("card "+i,seen[i]);
		assertEquals(CLOSED,game.level[0][0]);
		assertEquals(0,game.plx);
		assertTrue(shows(game.exit_cmd) && shows(game.help_cmd) && !shows(game.reset_cmd));
	}

	@Test public void cursorWrapsAndScrollsToLongColumn() {
		clear();
		keys("4");
		assertEquals(6,game.plx);
		game.keyPressed(game.getKeyCode(Canvas.RIGHT));
		assertEquals(0,game.plx);
		for(int j=3;j<24;j++)game.level[6][j]=1;
		game.keyPressed(game.getKeyCode(Canvas.LEFT));
		// Column 6 is filled from slot 3 to 23, and moving the cursor onto it scrolls by screen
		// height minus 23*7+25.
		assertEquals(game.sh-(23*7+25),game.sly);
		keys("6");
		assertEquals(0,game.sly);
	}

	@Test public void dealTurnsStockCardsOntoWasteAndStartsOver() {
		game.rand=new Random(1);game.resetgame();
		// Each of 5, * and FIRE turns one card, so after three presses the waste shows deck[21]:
		// dealing runs down from deck[23].
		keys("5*");
		game.keyPressed(game.getKeyCode(Canvas.FIRE));
		assertEquals(game.deck[21],game.level[1][0]);
		for(int i=0;i<21;i++)keys("5");
		assertEquals(game.deck[0],game.level[1][0]);
		assertEquals(-1,game.level[0][0]);
		// A press on the empty stock clears the waste and restores the stock, and the next press
		// starts again at deck[23].
		keys("5");
		assertEquals(-1,game.level[1][0]);
		assertEquals(CLOSED,game.level[0][0]);
		keys("5");
		assertEquals(game.deck[23],game.level[1][0]);
	}

	@Test public void stepTurnsSelectsAndMovesRun() {
		clear();
		lay(1,RED8|CLOSED,BLACK7|CLOSED);
		lay(2,RED8);
		keys("6");
		// The first press turns the face-down top card; the second selects the column.
		keys("8");
		assertEquals(BLACK7,game.level[1][4]);
		keys("8");
		assertEquals(1,game.pls);
		keys("68");
		// The run moves onto RED8, the card under it turns face up, and the selection is cleared.
		assertEquals(BLACK7,game.level[2][4]);
		assertEquals(-1,game.level[1][4]);
		assertEquals(RED8,game.level[1][3]);
		assertEquals(-1,game.pls);
	}

	@Test public void runMovesOnlyOntoOtherColourOneRankHigher() {
		clear();
		lay(0,BLACK8+1);
		lay(1,BLACK8);
		lay(2,BLACK8+1,RED8,BLACK7);
		// BLACK8 on a black nine is refused, so both columns keep their cards.
		keys("6848");
		assertEquals(-1,game.level[0][4]);
		assertEquals(BLACK8,game.level[1][3]);
		keys("668448");
		assertEquals(RED8,game.level[0][4]);
		assertEquals(BLACK7,game.level[0][5]);
		assertEquals(BLACK8+1,game.level[2][3]);
		assertEquals(-1,game.level[2][4]);
	}

	@Test public void secondPressOnSameColumnPlaysWasteCardAndShowsTheOneBefore() {
		clear();
		lay(0,RED8);
		game.deck[0]=BLACKK;game.deck[1]=BLACK7;game.deck[2]=RED7;game.deckp=2;
		// With column 0 selected, a second press on the same column tries the waste card: RED7 on
		// RED8 is refused.
		keys("588");
		assertEquals(-1,game.level[0][4]);
		keys("588");
		assertEquals(BLACK7,game.level[0][4]);
		assertEquals(RED7,game.level[1][0]);
		keys("5");
		assertEquals(BLACKK,game.level[1][0]);
	}

	@Test public void onlyKingGoesToEmptyColumn() {
		clear();
		lay(1,RED7|CLOSED,BLACKK,RED8+4);
		lay(2,RED8);
		waste(RED7);
		// One press on the empty column tries the waste RED7; it is refused because only a king
		// may go there.
		keys("8");
		assertEquals(-1,game.level[0][3]);
		keys("668448");
		assertEquals(-1,game.level[0][3]);
		keys("6848");
		assertEquals(BLACKK,game.level[0][3]);
		assertEquals(RED8+4,game.level[0][4]);
		assertEquals(RED7,game.level[1][3]);
		clear();
		waste(REDK);
		keys("8");
		assertEquals(REDK,game.level[0][3]);
		assertEquals(-1,game.level[1][0]);
	}

	@Test public void storeSendsAceToFoundationAndTurnsUncovered() {
		clear();
		lay(0,RED8|CLOSED,13);
		// The ace on column 0 goes to the first foundation, and RED8 beneath it turns face up.
		keys("2");
		assertEquals(13,game.level[3][0]);
		assertEquals(RED8,game.level[0][3]);
	}

	@Test public void foundationTakesNextRankOfSameSuitElseWaste() {
		clear();
		game.level[3][0]=13;
		lay(0,1);
		lay(1,14+1);
		waste(14);
		// Card 1 does not fit on foundation ace 13, so the waste card 14 goes there instead.
		keys("2");
		assertEquals(1,game.level[0][3]);
		assertEquals(14,game.level[3][0]);
		keys("62");
		assertEquals(15,game.level[3][0]);
		assertEquals(-1,game.level[1][3]);
	}

	@Test public void helpShowsAlertUntilDismissed() throws InterruptedException {
		host().commandAction(game.help_cmd,game);
		Alert help=(Alert)shown(Alert.class);
		assertEquals(Alert.FOREVER,help.getTimeout());
		host().commandAction(Alert.DISMISS_COMMAND,help);
		assertSame(game,shown(KlondikeCanvas.class));
	}

	@Test public void exitCommandAndHashKeyEndMidlet() throws InterruptedException {
		host().commandAction(game.exit_cmd,game);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Klondike);
		start();
		keys("#");
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Klondike);
	}

	@Test public void winOffersStartWhichDealsAgain() {
		clear();
		// Foundations hold the top card of each suit, except suit 2, which lacks its king; storing
		// BLACKK completes the game.
		game.level[3][0]=12;game.level[4][0]=25;game.level[5][0]=51;game.level[6][0]=37;
		lay(0,BLACKK);
		keys("2");
		assertTrue(shows(game.reset_cmd));
		host().commandAction(game.reset_cmd,game);
		assertEquals(23,game.deckp);
		assertEquals(-1,game.level[3][0]);
		assertFalse(shows(game.reset_cmd));
	}
}
