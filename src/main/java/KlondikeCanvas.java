/*
 * Runs a Klondike solitaire game on a MIDP canvas. The constructor loads the card images and deals
 * a game. Key presses move a column cursor and call Deal, Step or Store, which change the shared
 * level and deck arrays, and paint redraws everything from those arrays. In row 0 of level, column
 * 0 marks the stock, column 1 holds the waste card and columns 3 to 6 are the foundations, while
 * rows 3 to 23 of each column hold a tableau pile. deck holds the undealt cards up to index deckp
 * and dealp points at the waste card; plx is the cursor column, pls the selected source column or
 * -1, and sly a vertical scroll offset.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;


class KlondikeCanvas extends Canvas implements CommandListener {
	
     MIDlet midlet;
     Display dpy;
     Random rand;
     Image[]item;
     Command exit_cmd;
     Command reset_cmd;
     Command help_cmd;
     final static byte empty=-1;
     /**
      * Bit flag OR-ed into a card value to mark it face down; masking with 63 recovers the card.
      */
     final static byte closed=(byte)64;
     int sw,sh,plx,pls,deckp,dealp,slx,sly;
     byte[][]level;
     byte[]deck;
     public KlondikeCanvas(MIDlet mid) {
     	sly=0;
     	midlet=mid;
	dpy = Display.getDisplay(midlet);
        rand=new Random();
        sw=getWidth();
        sh=getHeight();
        // Centres a card 13 pixels wide in a column one seventh of the screen wide, e.g. sw=176
        // gives (25-13)>>1 = 6.
        slx=((((sw/7)-13)>>1));
        exit_cmd = new Command("Exit",Command.EXIT,1);
        addCommand(exit_cmd);
        help_cmd = new Command("Help",Command.SCREEN,1);
        addCommand(help_cmd);
        // Start is added only once the game is won, and resetgame removes it again.
        reset_cmd = new Command("Start",Command.OK,1);
        setCommandListener(this);
        level=new byte[7][24];   // board
        deck=new byte[52];
        for(int i=0;i<7;i++)
            for(int j=0;j<24;j++)level[i][j]=empty;
        for(int i=0;i<52;i++)deck[i]=(byte)i;    // card value: suit = card/13, rank = card%13
        try {
            item=new Image[22];   // image items
            item[0]=Image.createImage("/c1.png");
            item[1]=Image.createImage("/1.png");
            item[2]=Image.createImage("/2.png");
            item[3]=Image.createImage("/3.png");
            item[4]=Image.createImage("/4.png");
            item[5]=Image.createImage("/5.png");
            item[6]=Image.createImage("/6.png");
            item[7]=Image.createImage("/7.png");
            item[8]=Image.createImage("/8.png");
            item[9]=Image.createImage("/9.png");
            item[10]=Image.createImage("/10.png");
            item[11]=Image.createImage("/11.png");
            item[12]=Image.createImage("/12.png");
            item[13]=Image.createImage("/13.png");
            item[14]=Image.createImage("/a.png");
            item[15]=Image.createImage("/b.png");
            item[16]=Image.createImage("/c.png");
            item[17]=Image.createImage("/d.png");
            item[18]=Image.createImage("/c2.png");
            item[19]=Image.createImage("/p1.png");
            item[20]=Image.createImage("/p2.png");
            item[21]=Image.createImage("/p3.png");
        } catch(IOException ioexc){
          
        }
	resetgame();
   }
                        public void commandAction(Command cc, Displayable d) {
	if (cc == exit_cmd) {
		midlet.notifyDestroyed();
		} else if (cc == reset_cmd) {
			resetgame();
		} else if( cc == help_cmd ){
			KlondikeHelp.showHelp(dpy);
		}
        }
int abs(int num){if(num<0)return -num;else return num;}
 void resetgame(){
 	byte b;
 	removeCommand(reset_cmd);
 	for(int i1=0;i1<7;i1++)
            for(int j1=0;j1<24;j1++)level[i1][j1]=empty;
        for(int i1=0;i1<52;i1++)deck[i1]=(byte)i1;
        deckp=51;  // pos at deck
        // 128 random pair swaps shuffle the deck; a swap where b1 equals b2 leaves the deck
        // unchanged.
        for(int i1=0;i1<128;i1++){
        byte b1=(byte)(abs(rand.nextInt())%52);
        byte b2=(byte)(abs(rand.nextInt())%52);
        b=deck[b1];
        deck[b1]=deck[b2];
        deck[b2]=b;
        }
        // Column i gets i face-down cards in rows 3 to i+2 and one face-up card at row i+3, so 28
        // cards are taken from the end of deck and deckp ends at 23.
        for(int i1=0;i1<7;i1++){
       	for(int j1=0;j1<i1;j1++){
       	level[i1][j1+3]=(byte) (deck[deckp--]|closed);
       	}
       	level[i1][i1+3]=deck[deckp--];
        }
       // -1 means no card is on the waste yet.
       dealp=-1;
        level[0][0]=closed;
        plx=0;
        pls=-1;
         sly=0;
          repaint();
       }
 /**
  * Turns over the next stock card: dealp starts at deckp and walks down to 0, and one more deal
  * sets it back to -1, which clears the waste so the cycle restarts.
  */
 void Deal(){
 level[0][0]=closed;
  if(dealp == -1) dealp=deckp; else dealp--;
  if(dealp == -1) level[1][0]=empty; else level[1][0]=deck[dealp];
  if(dealp == 0 || deckp == -1)level[0][0]=empty;
  sly=0;  pls=-1;
 }
  /**
   * An open card is a blank face plus its suit image (items 14 to 17) and rank image (items 1 to
   * 13), each drawn twice at opposite corners.
   */
  void paintCard(Graphics g,int num,int x,int y)
  {
      if(num==empty)return;
        if((num&closed) != 0){  //paint closed card
		g.drawImage(item[18],x,y,Graphics.TOP|Graphics.LEFT);
		  return;
		}
		g.drawImage(item[0],x,y,Graphics.TOP|Graphics.LEFT);  // paint opened card
		g.drawImage(item[14+num/13],x+2,y+2,Graphics.TOP|Graphics.LEFT);
		g.drawImage(item[1+num%13],x+8,y+2,Graphics.TOP|Graphics.LEFT);
		g.drawImage(item[14+num/13],x+7,y+12,Graphics.TOP|Graphics.LEFT);
		g.drawImage(item[1+num%13],x+2,y+12,Graphics.TOP|Graphics.LEFT);
  }
 /**
  * Returns the row of the top card in column x, or 2 when rows 3 to 23 are all empty; rows 0 to 2
  * are never scanned.
  */
 int getY(int x)
 {
 	int i;
 	for(i=23;i>2 && level[x][i]==empty;i--);
 	return i;
 }
 /**
  * Walks down from the top card past face-up cards and returns the row just below that run, so
  * rows above the result up to getY are the movable cards.
  */
 int getY2(int x)
 {
 	int Y=getY(x);
 	for(;Y>2 && level[x][Y]!=empty && (level[x][Y]&closed)==0;Y--);
 	return Y;
 }
  public void paint(Graphics g){
 g.setColor(0x008000);
 	g.fillRect(0,0,sw,sh);
        for(int i=0;i<7;i++)
            for(int j=0;j<24;j++)paintCard(g,level[i][j],i*sw/7+slx,j*7+2+sly);
       int l;
       l=getY(plx);
       if(l!=2)g.drawImage(item[19],plx*sw/7+3+slx,l*7+22+sly,Graphics.TOP|Graphics.LEFT);
       else g.drawImage(item[19],plx*sw/7+3+slx,7*4+1+sly,Graphics.TOP|Graphics.LEFT);
       if(pls!=-1){
       l=getY(pls);
       if(l!=2){
       	if(plx!=pls)g.drawImage(item[20],pls*sw/7+2+slx,l*7+21+sly,Graphics.TOP|Graphics.LEFT);
       	else g.drawImage(item[21],pls*sw/7+2+slx,l*7+21+sly,Graphics.TOP|Graphics.LEFT);
       }
       
       }

 }
 /**
  * Colour split: suits 0 and 1 give 0, suits 2 and 3 give 1, and masking with 63 ignores the
  * closed flag.
  */
 int Color(int i){
	if((i&63)<26)return 0;
	else return 1;
 }
 /**
  * Removes the waste card from deck by shifting later cards down, so the waste then shows the card
  * dealt before it, or becomes empty when none is left.
  */
 void Draw(){
 	for(int i=dealp;i<deckp;i++)deck[i]=deck[i+1];
 	deckp--;
 	if(dealp>deckp){
 		dealp=-1;
 		level[1][0]=empty;
 	}
 	else level[1][0]=deck[dealp];
 	
 }
 /**
  * A card at row Y ends near Y*7+25, so Y=20 on a 160-pixel screen gives sly=-5 and brings the
  * bottom card into view.
  */
 void Corr(){
 	int Y=getY(plx);
 	if(Y*7+25+sly>sh)sly=sh-(Y*7+25);
 }
 /**
  * Handles the select key in order: flip a face-down top card, scroll a column that runs off
  * screen, fill an empty column, select a source, or move cards onto the cursor column.
  */
 void Step(){
 		if(getY(plx)!=2 && (level[plx][getY(plx)]&closed)!=0){
 		level[plx][getY(plx)]&=0x3f;
 		pls=-1;
 		return;
 		}
 		if(getY(plx)*7+25+sly>sh){// column end off screen: scroll first
 				sly=sh-(getY(plx)*7+25);
 			return;
 		}
 		
 		if(getY(plx)==2){  // top
			if(pls==-1){
			// Only a king (rank 12) may go from the waste onto an empty column.
			if(level[1][0]%13==12){
				level[plx][3]=level[1][0];
				Draw();
				}
			pls=-1;
			Corr();return;
			}
			// Scans the selected column's face-up run from the top down for a king, then moves
			// that king and every card above it.
			for(int i=getY(pls);i>getY2(pls);i--){
				if(level[pls][i]%13==12){
					for(int j=i;j<=getY(pls);j++){
						level[plx][getY(plx)+1]=(byte)(level[pls][j]&63);level[pls][j]=empty;
					}
					// Temporarily makes the source column current and recurses, so a face-down
					// card it now exposes is turned over.
					int t=plx;plx=pls;pls=-1;
					if(getY(plx)!=2)Step();
					plx=t;
					break;
				}
			}
			pls=-1;
			Corr();
			return;
		
		}
		
		if(pls==-1){
			pls=plx;
			return;
		}
		// Selecting the same column twice moves the waste card onto it if the card is one rank
		// lower and the other colour.
		if(pls==plx){
			pls=-1;
			
			if(dealp==-1)return;
				if(Color(level[plx][getY(plx)])!=Color(level[1][0]) && level[plx][getY(plx)]%13  == level[1][0]%13+1 ){
					level[plx][getY(plx)+1]=level[1][0];
				Draw();
					}
				Corr();
				return;
		}
		// Moves the first face-up source card, searching from the top down, that is one rank below
		// and opposite in colour to the cursor column's top card, together with all cards above
		// it.
		for(int i=getY(pls);i>getY2(pls);i--){
					if(Color(level[plx][getY(plx)])==Color(level[pls][i]) || level[plx][getY(plx)]%13!=level[pls][i]%13+1  ){
					} else {
					for(int j=i;j<=getY(pls);j++){
					level[plx][getY(plx)+1]=level[pls][j];level[pls][j]=empty;
					}
					int t=plx;plx=pls;pls=-1;
					if(getY(plx)!=2)Step();
					plx=t;
					break;
					}
				}
				pls=-1;
				Corr();
			
		return ;
		
	}
	  /**
	   * Sends the cursor column's top card to a foundation, or failing that the waste card: an ace
	   * takes the first empty foundation, and other cards need the same suit and the next rank.
	   */
	  void Store(){
	  boolean b=false;
	     sly=0;   
	     if(getY(plx)!=2){
	  if(level[plx][getY(plx)]%13!=0){
	  for(int i=3;i<7;i++)
		if(level[plx][getY(plx)]/13==level[i][0]/13 && level[plx][getY(plx)]%13==level[i][0]%13+1  ){
		level[i][0]=level[plx][getY(plx)];
		level[plx][getY(plx)]=empty;
		b=true;break;
		}
	}else {
	int i;
	for(i=3;i<7;i++)if(level[i][0]==empty)break;
	level[i][0]=level[plx][getY(plx)];
	level[plx][getY(plx)]=empty;
	b=true;
	}
	}
	if(!b){
	if(level[1][0]%13!=0){
	for(int i=3;i<7;i++)
		if(level[1][0]/13==level[i][0]/13 && level[1][0]%13==level[i][0]%13+1  ){
		level[i][0]=level[1][0];
		Draw();
		break;
		}
	}else {
	int i;
	for(i=3;i<7;i++)if(level[i][0]==empty)break;
	level[i][0]=level[1][0];
	Draw();
	}
}	pls=-1;if(getY(plx)!=2)Step();pls=-1;sly=0;
	     }
  void Rot(int num){
 
	// Adding 7 keeps the operand non-negative, so moving left from column 0 wraps to 6.
	plx=(plx+7+num)%7;
	int Y=getY(plx);
	if(Y*7+25>sh)sly=sh-(Y*7+25);
	else sly=0;
	}
  public void keyPressed(int keyCode) {
        // Digit keys are checked first; other keys fall back to the device's game actions.
        switch (keyCode) {
		case '4':
			Rot(-1);
			break;
		case '6':
			Rot(1);
			break;
		case '2':
			Store();
			break;
		case '5':
		case '*':
			Deal();
			break;
		case '8': 
			Step();
			break;
		case '#':
			midlet.notifyDestroyed();
			break;
		default:
			switch(getGameAction(keyCode)) {
				case RIGHT:
					Rot(1);
					break;
				case LEFT:
					Rot(-1);
					break;
				case FIRE:
					Deal();
					break;
				case DOWN:
					Step();
					break;
				case UP:
					Store();
					break;
			}
	}
		
	repaint();
	// Start appears once every foundation is topped by a king.
	if(level[3][0]%13==12 && level[4][0]%13==12 && level[5][0]%13==12 && level[6][0]%13==12) addCommand(reset_cmd);
	
	}	  
}
