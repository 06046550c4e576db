/*
 * Runs a phone game on a FullCanvas. A thread started by the constructor repaints about every 25
 * ms, and each paint turns raw key callbacks into per-frame pressed and released bit masks before
 * drawCurrentState runs the current state's drawing, input and transitions. Startup goes from the
 * splash to the intro, where loadStuff reads data.bin for sounds and sprite banks while a progress
 * bar is drawn, then indexes levels.bin for later readFile calls and opens the menu. Loading a
 * mission reads a map entry and a text script whose lines place the player and spawn objects
 * through runScript. Progress and settings live in one 32-byte record read at startup and
 * rewritten on mission load, option changes and exit.
 */
package RennoRen;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class SplinterCellCanvas extends FullCanvas implements Runnable{
  //File 
	static long seed=1234;
	/**
	 * Path of the bin file whose index was loaded last; readFile reopens it for each read.
	 */
	static String urlBin;
	static int nFiles;
	/**
	 * Entry start offsets, counted from the end of the header and read as little-endian 32-bit
	 * values.
	 */
	static int[] fileOffsets;
	static int headerSize;
	/**
	 * Each size is the gap to the next offset, so the last entry's length stays 0 and its offset
	 * only marks where the data ends.
	 */
	static int[] fileLengths;
	/**
	 * Holds data.bin only while it is loaded with loadAll; every loadFromBin call first drops it.
	 */
	static byte[] binData;
	/**
	 * Buffer for the one save record: byte 0 level, 1 maxLevels, 2 sound, 3 world.sFlags, 4 to 7
	 * checkpoint x and y, 8 to 31 the twelve spawnList entries, two bytes each.
	 */
	static byte[] save=new byte[32];
	//Progress
	int percent=0;
	
	
  	/**
  	 * Image for whichever full-screen state is showing; states reload it when animationTime is 0
  	 * and drop it to free memory.
  	 */
  	Image loadingScreen;
  	/**
  	 * Index of the selected item in the active menu page or the pause menu; selections reset it to
  	 * 0.
  	 */
  	static byte currentField;
  	/**
  	 * Where Back on the options page returns: 0 the main menu, 1 the pause menu.
  	 */
  	byte optionsOrigin;
  	/**
  	 * Frame counter of the current state; 0 means the state has just been entered and must run its
  	 * first-frame setup, so transitions set it to 0.
  	 */
  	static int animationTime;
  	/**
  	 * Current mission, 1 to 5 while playing; 6 and 7 step through the ending screens in
  	 * _MISSION_COMPLETED.
  	 */
  	static int level=1;
  	/**
  	 * -1 means no pending change; any other value makes the next in-game frame load that level.
  	 */
  	static int levelDestinaton=-1;
  	/**
  	 * Highest mission the player may pick, raised after a completion up to 5.
  	 */
  	static int maxLevels=1;
  	/**
  	 * Six mission counters shown on the debriefing pages: bullets fired, guards killed, guards
  	 * stunned, alarms, agents lost and time.
  	 */
  	static int[] debriefStats;
  	/**
  	 * Copy of debriefStats taken when a checkpoint is first set, restored when the level restarts
  	 * from that checkpoint.
  	 */
  	static int[] lastDebriefing;
	/**
	 * Page indexes for the credits (0 to 4), help (0 to 3) and debriefing (0 or 1) screens.
	 */
	byte creditsScreen;
	byte helpScreen;
	byte debriefingScreen;
  	
  	  	//String strings
  	String[] menuStrings=new String[]{"Continue","New Game","Options","Credits","Exit"};
  	/**
  	 * Index 3 replaces index 0 on screen while sound is on, so the first entry reads as the
  	 * current setting.
  	 */
  	String[] optionsStrings=new String[]{"Sound Off","Controls","Back","Sound On"};
  	String[] difficultyStrings=new String[]{"Easy","Medium","Hard"};	
  	/**
  	 * Drawn in order ten pixels apart; the entry under the cursor is pausedStrings[currentField].
  	 */
  	String[] pausedStrings=new String[]{"Resume","Options","Menu","Exit"};
	//Font
	Font fontS=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	Font fontB=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
	
	  /**
	   * World and player are static so scripts and other classes reach them; both are created in
	   * loadStuff and must exist before loadSave or runScript run.
	   */
	  static TileMap world;
	  static PlayerSprite agent;
  	  /**
  	   * Drawn only while agent.alarmTimer is above 0.
  	   */
  	  static Sprite _eye;
  	  /**
  	   * Its animation index is agent.health, so each health value selects one gauge frame.
  	   */
  	  static Sprite _lifeGauge;
  	  static byte defaultFlag=1;
	  /**
	   * Subtracted from the vertical scroll target in the in-game state.
	   */
	  static int scrollOffset;

  	//Sound
	  static int toneCount;
	  static int firstTone;
	  static byte[][] tones;
	  /**
	   * One Sound object is created on the first played tone and reused for every later tone.
	   */
	  static Sound tonePlayer=null;
	  /**
	   * -1 until the first sound plays; after that it only tells playSound the player already
	   * exists.
	   */
	  static int currentTone=-1;
	  /**
	   * 1 means sound on, 0 off; the options page flips it with 1-soundOnOff and the save keeps
	   * it.
	   */
	  static int soundOnOff=1;

	  static String message="";
	  /**
	   * Time the current frame began; run waits until 25 ms have passed since it.
	   */
	  static long frameStart;

	/**
	 * Reads the file index of a bin file and, if loadAll is set, all of its data
	 * @param url resource path of the bin file
	 * @param loadAll whether the whole content is kept in memory
	 * @return false if the resource is missing
	 */
	private static final boolean  loadFromBin(String url,boolean loadAll){
		// The leading slash makes the lookup absolute, so the class used for it does not matter.
		InputStream in=url.getClass().getResourceAsStream(url);
		urlBin=url;
		// The old data is dropped first so its memory can be reclaimed before a new buffer is
		// allocated.
		binData=null;
		System.gc();
		if (in!=null){
			try {
				// The entry count is a 16-bit little-endian value; &255 keeps each byte unsigned.
				nFiles= in.read()&255;
				nFiles|= (in.read()&255)<<8;
				// headerSize is the header size in bytes. For example, 3 entries give 2+3*4 = 14, so
				// entry offsets are read after skipping 14 bytes.
				headerSize=2+nFiles*4;
				fileOffsets=new int[nFiles];
				fileLengths=new int[nFiles];
				int i=0;
				while (i<nFiles) {
					// Each offset is assembled low byte first.
					fileOffsets[i] = (in.read()&255);
					fileOffsets[i]|= (in.read()&255) << 8;
					fileOffsets[i]|= (in.read()&255) << 16;
					fileOffsets[i]|= (in.read()&255) << 24;
					
					// The length of entry i-1 is known only once offset i has been read.
					if (i!=0)
						fileLengths[i-1]=fileOffsets[i]-fileOffsets[i-1];
					
					i++;
				}
			} catch (Exception e) {
			}
			
			if (loadAll)
				try {
					// With loadAll, binData holds every byte from the end of the header up to the
					// last offset. It is indexed by fileOffsets directly, with no headerSize added.
					binData=new byte[fileOffsets[nFiles-1]];
					in.read(binData);
				} catch (Exception e1) {
				}
				
			// The stream is closed on the success path, and the index stays in the statics for
			// readFile.
			try {in.close();} catch (Exception e) { }
			in=null;
			System.gc();
			return true;
		}else {return false;}
	}
	
	/**
	 * Load File fi in the bin file 
	 * @param fi index of the file
	 * @return the file content, or null if fi is out of range
	 */
	static final byte[] readFile(int fi) {
		// Indices refer to whichever bin file loadFromBin opened most recently, since urlBin,
		// fileOffsets and fileLengths are shared statics.
		if (fi < 0 || fi >= nFiles) {return null;}
		InputStream in=null;
		byte[] data=null;
		// Any failure is swallowed, so a missing resource gives null and a failed read may leave
		// the buffer unfilled.
		try {
			in = urlBin.getClass().getResourceAsStream(urlBin);
			// A fresh stream is opened per call, so every read skips from the start; with
			// fileOffsets[2]=100 and a 14-byte header it skips 114 bytes.
			in.skip(fileOffsets[fi]+headerSize);
			data = new byte[fileLengths[fi]];
			in.read(data);
		} catch (Exception e) { }
		try {
			in.close();
		} catch (Exception e) { }
		return data;
	}
	
    /**
     * The order matters. data.bin must be fully loaded while loadSounds copies from binData.
     * levels.bin is opened afterwards, which drops binData and makes every later readFile index
     * refer to levels.bin. The map must exist before loadSave writes into it.
     */
    private final void loadStuff(){
	 	System.currentTimeMillis();
		//------------------------------
		//    Data Bin file Loaded
		//------------------------------
  		loadFromBin("/data.bin",true);
  		// The intro screen draws a bar 43*percent/100 pixels wide, so 60 gives 25 pixels; repaint
  		// and serviceRepaints request it between loading steps.
  		percent=60;
  		this.repaint();
  		this.serviceRepaints();  
  		//------------------------------
  		//    Sounds are loaded 
  		//------------------------------
  		loadSounds(1,10);
    		//------------------------------
    		//    Tile Map created.
    		world=new TileMap();
    		percent=72;
    		this.repaint();
    		this.serviceRepaints(); 
    		//------------------------------
    		//    Sprite Bank Loaded
    		SpriteBank.allocate(11,22);
    		// Loads banks 11 through 22 in turn, twelve calls.
    		int i=11;
    		while(i<23){
    			SpriteBank.loadBank(i);
    			i++;
    		}
    		percent=92;
    		this.repaint();
    		this.serviceRepaints(); 
    		//------------------------------
    		//    Sprite player created
    		agent=new PlayerSprite();
    		loadFromBin("/levels.bin",false);
    		//    Other Sprite created 
    		  //eye
    		_eye=new Sprite();
    		// Banks 20 and 22 give the alarm eye and the life gauge; positions use 8 fraction
    		// bits, so 67<<8 is x 67 in the units the world shifts down with >>8.
    		_eye.bank=SpriteBank.get(20);
    		_eye.x=67<<8;
    		_eye.y=1<<8;
    		 //cop
    		_lifeGauge=new Sprite();
    		_lifeGauge.bank=SpriteBank.get(22);
    		_lifeGauge.x=1<<8;
    		_lifeGauge.y=1<<8;

//    		Start Screen  
    		gameState=_MENU_STATE;
    		animationTime=0;
    		currentField=0;
    		// Clears this frame's pressed keys so they do not act on the menu.
    		_KEY_PRESSED=0;
    		
			// The save is read only after the map exists, because it fills world.sFlags and
			// world.spawnList.
			loadSave();
    		
			percent=100;
    		this.repaint();
    		this.serviceRepaints(); 

    		// A stored level of 0, as in a record still holding the zeros written when it was
    		// created, is treated as a new game with New Game selected.
    		if(level==0){
    			currentField=1;
    			resetGame();
    		}
        
		// Allocated last; the loading state reaches them through runScript, which only runs after
		// loadStuff.
		debriefStats=new int[6];
		lastDebriefing=new int[6];

    }
    //GAME STATE TRANSITIONS
	private static final byte _INGAME_STATE       =0;
	private static final byte _INTRO              =1;
	private static final byte _LOADING_STATE      =3;
	private static final byte _MENU_STATE         =4;
	private static final byte _CREDITS            =5;
	private static final byte _PAUSE              =7;
	private static final byte _ANIMATION_STATE    =8;
	private static final byte _DEBRIEFING         =10;
	private static final byte _HELP               =13;
	private static final byte _MISSION_COMPLETED  =16;

	//MENU PAGES
	private static final byte _MAIN_MENU   =0;
	private static final byte _OPTIONS     =1;
	private static final byte _MISSION     =2;

	/**
	 * Current state
	 */
	static int gameState=-1;    //  Current Game State 
    /**
     * Which of the three menu pages the menu state shows.
     */
    static int currentMenu=0;
    /**
     * Set by pause(); while true the run loop stops repainting and paint draws nothing.
     */
    static boolean paused=false;
    static int _LEVEL_COUNT=5;

    private final void drawCurrentState(Graphics g){
			// Runs on every frame in every state, so vibration is stopped within one frame.
			com.nokia.mid.ui.DeviceControl.stopVibra();
			    	switch (gameState){
    	default: break;
    	case _INGAME_STATE:{
    		// The clip is reset to the full 96 by 65 screen before the world draws.
    		g.setClip(0,0,96,65);
	            
    		// A soft key pauses instead of updating, so the world does not advance on that frame.
    		if ((_KEY_PRESSED&(_LEFT_SOFT|_RIGHT_SOFT))!=0){
    			gameState=_PAUSE;
    			
    		}
    		else{
    		world.update();
			int[] bb=agent.getBounds();
			// The horizontal target is the negated player x plus 8192 (32<<8) or 16384 (64<<8),
			// chosen by bit 0 of agent.flags, so the camera offset follows that bit.
			world.scrollTargetX=(-agent.x)+(((agent.flags&1)==0) ? 8192:16384);
			// Vertically the bottom edge of the player's bounds is followed, offset by 10240
			// (40<<8) less scrollOffset.
			world.scrollTargetY=(-bb[3])+10240-scrollOffset;
			world.draw(g);
	            
	            	//LIFE GAUGE
	            	if(agent.health>0){
						_lifeGauge.setAnim(agent.health);
						_lifeGauge.draw(g);
	            	}
	            	//ALARM
            		if(agent.alarmTimer>0){
						_eye.draw(g);
            		}
            		// The timer counts down one per frame and stops at 0, so the eye shows for
            		// that many frames.
            		agent.alarmTimer--;
            		if(agent.alarmTimer<0)
            			agent.alarmTimer=0;

	            	// The switch goes through the loading state, which loads the map and script of
	            	// the new level.
	            	if(levelDestinaton!=-1){
						level=levelDestinaton;
						levelDestinaton=-1;
						gameState=_LOADING_STATE;
	            	}
	             
        			}
    	break;}
    	case _INTRO:{
    		// Frame 0 draws the intro image, frame 1 does all the loading, and later frames only
    		// redraw the progress bar.
    		if(animationTime==0){
	    		try {
	    			loadingScreen=null;
	    			loadingScreen=Image.createImage("/intro.png");
				} catch (Exception e) {}
    			final DirectGraphics dx=com.nokia.mid.ui.DirectUtils.getDirectGraphics(g);
	            dx.drawImage(loadingScreen,0,0,Graphics.LEFT|Graphics.TOP,0);
	            animationTime++;
    		}else if(animationTime==1){
    			animationTime++;
    			// loadStuff switches gameState to the menu before it returns.
    			loadStuff();
    			// The start sound plays after loadStuff, because tones is filled there.
    			playSound(7);
    			break;
    		}
    		// The bar starts at (23,56) and grows to 43 pixels at 100 percent.
    		g.setColor(0);
    		g.fillRect(28-5,60-4,(43*percent)/100,3);
	            
	    	System.gc();
			break;
    		}
    	case _LOADING_STATE:{    		
    		// The first frame only draws the loading screen with the mission number, so it stays
    		// visible while the next frame does the slow map and script loading; if animationTime
    		// is not 0 on entry, the map loads at once.
    		if(animationTime==0){
    			loadingScreen=null;
    			try {
    				loadingScreen=Image.createImage("/loading.png");
    				System.gc();
    			} catch (Exception e) {}
    		g.setColor(0);
    		g.fillRect(0,0,96,65);
            g.drawImage(loadingScreen,48,20-10,Graphics.TOP|Graphics.HCENTER);
            g.setColor(16777215);
			 g.drawString("Mission "+level,48,25,Graphics.TOP|Graphics.HCENTER);
			 animationTime++;
    		}else {
    			com.nokia.mid.ui.DeviceControl.stopVibra();
    			// levels.bin holds the map of level n at entry n-1 and its script at entry n+4;
    			// level 3 reads entries 2 and 7.
    			world.loadMap(readFile(0+level-1));
    			runScript(5+level-1);
    			gameState=_INGAME_STATE;
    			// Saving after the script runs also stores any checkpoint it set.
    			writeSave();
    		}
           break;}
           
    	case _MENU_STATE:{
    		// menu.png is loaded only on the first frame of the menu state but drawn every frame.
    		if(animationTime==0){
    			loadingScreen=null;
    			try {
    				loadingScreen=Image.createImage("/menu.png");
    				System.gc();
    			} catch (Exception e) {}
			}
    		final DirectGraphics dx=com.nokia.mid.ui.DirectUtils.getDirectGraphics(g);
            dx.drawImage(loadingScreen,0,0,Graphics.LEFT|Graphics.TOP,0);
	            
            g.setColor(16777215);
            g.setFont(fontS);
            // animationTime grows every menu frame, so the image is not reloaded after the first.
            animationTime++;
            switch (currentMenu){
            case _MAIN_MENU:{
            	// Only the selected entry is drawn; 4 and 6 or the soft keys step through the five
            	// entries with wraparound.
            	g.drawString(menuStrings[currentField],48,48,Graphics.TOP|Graphics.HCENTER);
        		if ((_KEY_PRESSED&(__4|_LEFT_SOFT))!=0){
                    currentField--;
            		if(currentField<0)
            			currentField=4;
                }
                else if ((_KEY_PRESSED&(__6|_RIGHT_SOFT))!=0){
                    currentField++;
            		if(currentField>4)
            			currentField=0;
                }       
                else if ((_KEY_PRESSED&(__5|_SEND|_UP))!=0){
                	// Continue loads the mission held in level, as read from the save.
                	if (currentField == 0) {
						gameState = _LOADING_STATE;
                    }else if (currentField == 1) {
                    	// New Game clears progress and opens the mission page, which starts at
                    	// once when only one mission is unlocked.
                    	resetGame();
                        currentMenu=_MISSION;
                    }else if (currentField == 2){
                        currentMenu=_OPTIONS;
                        optionsOrigin=0;
                    }else if (currentField == 3) {
                    	gameState=_CREDITS;
                    }else
                    gameState=-1;
                    //----------------------
                    currentField = 0;
                    // Any selection resets the field and animationTime so the next page or state
                    // starts fresh; Exit sets gameState to -1, which ends run.
                    animationTime = 0;
                    creditsScreen=0;
            	}
            	break;}
            case _OPTIONS:{
            	// While sound is on, field 0 shows optionsStrings[3]; when off it shows
            	// optionsStrings[0].
            	if ( (currentField==0) && (soundOnOff==1) )
                	g.drawString(optionsStrings[3],48,48,Graphics.TOP|Graphics.HCENTER);
                else
                	g.drawString(optionsStrings[currentField],48,48,Graphics.TOP|Graphics.HCENTER);
        		if ((_KEY_PRESSED&(__4|_LEFT_SOFT))!=0){
                    currentField--;
                	if(currentField<0)
                    	currentField=2;
                }
                else if ((_KEY_PRESSED&(__6|_RIGHT_SOFT))!=0){
                    currentField++;
                	if(currentField>2)
                    	currentField=0;
                }       
                else if ((_KEY_PRESSED&(__5|_SEND|_UP))!=0){
                	if (currentField == 0) {
                		// Selecting field 0 toggles sound; writeSave below stores it.
                		soundOnOff=1-soundOnOff;
                	}else if (currentField == 1) {
    					gameState=_HELP;
                	}else if (optionsOrigin==0){
                		currentMenu=_MAIN_MENU;
                	}else if (optionsOrigin==1){
                		gameState=_PAUSE;
                	}

                    // Every selection on this page, including Help and Back, rewrites the save.
                    writeSave();
                	currentField = 0;
                	animationTime = 0;
                	helpScreen=0;
            	}     
        		else if ((_KEY_PRESSED&_DOWN)!=0){
        			currentField = 0;
        			currentMenu=_MAIN_MENU;
            	}
            	break;}
            case _MISSION:{
            	// With at most one mission unlocked there is nothing to choose, so the mission in
            	// level starts directly.
            	if(maxLevels<=1){
            		gameState=_LOADING_STATE;
            		animationTime=0;
            		break;
            	}
            	g.drawString("Mission "+Integer.toString(level),48,48,Graphics.TOP|Graphics.HCENTER);          	            	
            	if((_KEY_PRESSED&(__4|_LEFT_SOFT))!=0){
        			// Left wraps below 1 to 5 and then clamps to maxLevels; with maxLevels 3,
        			// level 1 becomes 5 and then 3.
        			level--;
            		if(level<1)
            			level=5;
            		if(level>maxLevels)
            			level=maxLevels;
        		}else if((_KEY_PRESSED&(__6|_RIGHT_SOFT))!=0){
        		// Right wraps past the last unlocked mission to 1; with maxLevels 3, level 3
        		// becomes 4 and then 1.
        		level++;
        			if(level>5)
        				level=1;
        			if(level>maxLevels)
        				level=1;
        		}  else if((_KEY_PRESSED&(__5|_SEND|_UP))!=0){
        			gameState=_LOADING_STATE;
        			animationTime=0;
        		}  else if((_KEY_PRESSED&_DOWN)!=0){
        			currentField = 0;
        			currentMenu=_MAIN_MENU;
        		}
    			break;}
            default: break;
            }
    		break;}
    	case _CREDITS:{
    		g.setFont(fontS);
        	g.setColor(0);
            g.fillRect(0,0,96,65);
            g.setColor(0xffffff);
            // Select, up or down return to the main menu; the side keys cycle the five credit
            // pages.
            if ((_KEY_PRESSED&(__5|_SEND|_DOWN|_UP))!=0){
                gameState=_MENU_STATE;
                currentMenu=_MAIN_MENU;
            }
            else if ((_KEY_PRESSED&(__6|__4|_RIGHT_SOFT|_LEFT_SOFT))!=0){
            	creditsScreen++;
            	if(creditsScreen>4)
            		creditsScreen=0;
            }
			switch (creditsScreen) {
			case 0:
	        	g.setFont(fontB);
	        	g.drawString("Credits",48,2,Graphics.TOP|Graphics.HCENTER);
	        	g.setFont(fontS);
				g.drawString("Game/Level Design",3,25,Graphics.TOP|Graphics.LEFT);
				g.drawString("Paul Lambert",10,40,Graphics.TOP|Graphics.LEFT);
				break;
			case 1:             
				g.drawString("Code",3,5,Graphics.TOP|Graphics.LEFT);
				g.drawString("Marc Renaud",10,20,Graphics.TOP|Graphics.LEFT);
				g.drawString("Luc Fabre",10,30,Graphics.TOP|Graphics.LEFT);
				g.drawString("Henri Moreau",10,40,Graphics.TOP|Graphics.LEFT);
				break;
			case 2:
	        	
				g.drawString("2D Artist",3,5,Graphics.TOP|Graphics.LEFT);
				g.drawString("Yves Girard",10,20,Graphics.TOP|Graphics.LEFT);
				g.drawString("Remi Caron",10,30,Graphics.TOP|Graphics.LEFT);
				break;
			case 3:             
	        	
				g.drawString("SplinterCell Tm",48,5,Graphics.TOP|Graphics.HCENTER);
				g.drawString("is a product licensed",48,15,Graphics.TOP|Graphics.HCENTER);
				g.drawString("to Acme Games",48,25,Graphics.TOP|Graphics.HCENTER);
				g.drawString("Holding S.A",48,35,Graphics.TOP|Graphics.HCENTER);
				g.drawString("Allright reserved",48,45,Graphics.TOP|Graphics.HCENTER);
				break;
			case 4:
	        	
				g.drawString("Enjoy other games on",48,20,Graphics.TOP|Graphics.HCENTER);
				g.drawString("www.mobilegames.example",48,35,Graphics.TOP|Graphics.HCENTER);
				break;
			default: break;
			}              
    	
    	break;}
    	case _PAUSE:{
        	// Draws over the last game frame: a white title bar and a white panel with a black
        	// outline.
        	g.setClip(0,0,96,65);
            g.setColor(0xffffff);
            g.fillRect(0,0,96,10);	
			g.fillRect(10,10,76,65-15);
            g.setColor(0);
            g.fillRect(0,10,96,1);
            
            g.setFont(fontS);
            g.drawString("Splinter Cell",0,0,Graphics.LEFT|Graphics.TOP);
            // The version shown comes from the MIDlet-Version application property.
            g.drawString("v"+cMIDlet.instance.getAppProperty("MIDlet-Version"),96,0,Graphics.RIGHT|Graphics.TOP);
            g.drawRect(10,10,76,65-15);
            
    		// The cursor triangle points at the selected line; for currentField 1 its corners are
    		// (14,27), (14,33) and (19,30), beside text drawn at y 25. 0xFF000000 is opaque black
    		// in ARGB.
    		com.nokia.mid.ui.DirectUtils.getDirectGraphics(g).fillTriangle(10+4,10+3+4+currentField*10,10+4,10+9+4+currentField*10,10+9,10+6+4+currentField*10,0xFF000000);
     		for (int i=0;i<4;i++)
                    g.drawString(pausedStrings[i],20+4,15+i*10,Graphics.TOP|Graphics.LEFT);    

                // Up and down move the cursor over the four entries with wraparound; only the soft
                // keys select here.
                if ((_KEY_PRESSED&_UP)!=0){
                    currentField--;
                	if(currentField<0)
                    	currentField=3;
                }
                else if  ((_KEY_PRESSED&_DOWN)!=0){
                	currentField++;
                	if(currentField>3)
                    	currentField=0;
                }     
                else if ((_KEY_PRESSED&(_LEFT_SOFT|_RIGHT_SOFT))!=0){
                    if (currentField == 0) {
                		gameState=_INGAME_STATE;
                    }else if (currentField == 1) {
                		gameState=_MENU_STATE;
                		// optionsOrigin 1 makes Back on the options page return to this pause
                		// menu.
                		optionsOrigin=1;
                		currentMenu=_OPTIONS;
                    }else if (currentField == 2) {
                		gameState=_MENU_STATE;
                		currentMenu=_MAIN_MENU;
                    }
                	else if (currentField == 3) {
                		// Exit ends the run loop, which saves and destroys the MIDlet.
                		gameState=-1;
                    }
                    currentField = 0;
                    animationTime = 0;
            	} 
                
                break;}
    	case _ANIMATION_STATE:{
    		// splashs.png is drawn at four offsets 96 or 65 pixels apart, so each step shows a
    		// different 96 by 65 part of it.
    		if(animationTime==0){
				try {
					loadingScreen=null;
					loadingScreen=Image.createImage("/splashs.png");
					System.gc();
				} catch (Exception e) {}
			}
    		
    		// Frames 0 to 15 show the part right of x 96, 16 to 30 the part below and right, 31 to
    		// 45 the top-left part and 46 to 59 the part below it.
    		if(animationTime<=15){
    			g.drawImage(loadingScreen,-96,0,Graphics.TOP|Graphics.LEFT);
			}else if(animationTime<=30){
    			g.drawImage(loadingScreen,-96,-65,Graphics.TOP|Graphics.LEFT);	
			}else if(animationTime<=45){
    			g.drawImage(loadingScreen,0,0,Graphics.TOP|Graphics.LEFT);	
		    } else if(animationTime<=60){
    			g.drawImage(loadingScreen,0,-65,Graphics.TOP|Graphics.LEFT);	
		    }
            animationTime++;
    		// After frame 59 the counter reaches 60, so the last branch draws only frames 46 to 59
    		// before the intro starts.
    		if (animationTime==60){
                gameState=_INTRO;
                animationTime=0;
    		}
        break;}
    	case _DEBRIEFING:{
    	            g.setColor(0);
    	            g.fillRect(0,0,96,65);
    	            g.setColor(0xffffff);
    	            
					g.setFont(fontB);
					g.fillRect(0,2,96,1);
					g.drawString("Debriefing",48,3,Graphics.TOP|Graphics.HCENTER);
					g.fillRect(0,3+fontB.getHeight(),96,1);

					g.setFont(fontS);
					
					// Rows start below the bold title and its rule, one small-font line apart.
					int y=3+fontB.getHeight()+8;
					switch (debriefingScreen) {
					case 0:
						g.drawString("Guards Stunted:",2,y,Graphics.TOP|Graphics.LEFT);
						// Values are right-aligned at x 94 so the numbers line up at the right
						// edge.
						g.drawString(""+debriefStats[2],94,y,Graphics.RIGHT|Graphics.TOP);
						y+=fontS.getHeight();
						g.drawString("Bullets fired:",2,y,Graphics.TOP|Graphics.LEFT);
						g.drawString(""+debriefStats[0],94,y,Graphics.RIGHT|Graphics.TOP);
						y+=fontS.getHeight();
						g.drawString("Guards Killed:",2,y,Graphics.TOP|Graphics.LEFT);
						g.drawString(""+debriefStats[1],94,y,Graphics.RIGHT|Graphics.TOP);
						break;
					case 1:
						g.drawString("Alarms triggered:",2,y,Graphics.TOP|Graphics.LEFT);
						g.drawString(""+debriefStats[3],94,y,Graphics.RIGHT|Graphics.TOP);
						y+=fontS.getHeight();
						g.drawString("Agents Lost:",2,y,Graphics.TOP|Graphics.LEFT);
						g.drawString(""+debriefStats[4],94,y,Graphics.RIGHT|Graphics.TOP);
						y+=fontS.getHeight();
						g.drawString("Time:",2,y,Graphics.TOP|Graphics.LEFT);
						// blinking time display
						if((animationTime++&4)==0){
							// debriefStats[5] is divided by 10 before minutes and seconds are
							// taken: 1234 gives 123, shown as 02:03.
							int min=debriefStats[5]/10/60;
							int sec=(debriefStats[5]/10)%60;
						g.drawString(" "+(min/10%10)+""+(min%10)+":"+(sec/10%10)+""+(sec%10),94,y,Graphics.RIGHT|Graphics.TOP);
						}
						break;
					default: break;
					}
					
				    // Continuing at level 6 moves to the ending screens; otherwise the counters
				    // are cleared and the next mission loads, since level was already raised on
				    // completion.
				    if ((_KEY_PRESSED&(__5|_SEND|_DOWN|_UP))!=0){
		    	    		debriefingScreen=0;
				    	    if(level==6){
				    	    	animationTime=0;
								gameState=_MISSION_COMPLETED;
				    	    }else{
				    	        for(int i=0;i<6;i++)
				    	        	debriefStats[i]=0;
			        			gameState=_LOADING_STATE;
				    	    }
				    }else if ((_KEY_PRESSED&(__6|__4|_RIGHT_SOFT|_LEFT_SOFT))!=0){
				    	    		// The side keys flip between the two pages.
				    	    		debriefingScreen^=1;
		    	    	}                
			break;}
    	case _HELP:{
    		g.setFont(fontS);
        	g.setColor(0);
            g.fillRect(0,0,96,65);
            g.setColor(0xffffff);
            // Leaving help returns to the options page it was opened from.
            if ((_KEY_PRESSED&(__5|_SEND|_DOWN|_UP))!=0){
                gameState=_MENU_STATE;
                currentMenu=_OPTIONS;
            }
            else if ((_KEY_PRESSED&(__6|__4|_RIGHT_SOFT|_LEFT_SOFT))!=0){
            	helpScreen++;
            	if(helpScreen>3)
            		helpScreen=0;
            }
			switch (helpScreen) {
			case 0:
				g.drawString("Acrobatics",48,2,Graphics.TOP|Graphics.HCENTER);
				g.drawString("4/6 to move",2,17,Graphics.TOP|Graphics.LEFT);	
				g.drawString("2 to Jump",2,27,Graphics.TOP|Graphics.LEFT);
				g.drawString("8 to crouch",2,37,Graphics.TOP|Graphics.LEFT);
				g.drawString("8 again to suspend",2,47,Graphics.TOP|Graphics.LEFT);
				break;
			case 1:
				g.drawString("Stealth",48,2,Graphics.TOP|Graphics.HCENTER);
				g.drawString("Press 2 on dark",2,25,Graphics.TOP|Graphics.LEFT);
				g.drawString("niche to hide.",2,35,Graphics.TOP|Graphics.LEFT);
				
				break;
			case 2:
				g.drawString("Action",48,2,Graphics.TOP|Graphics.HCENTER);
				g.drawString("1, 3 or 5 to shoot",2,20,Graphics.TOP|Graphics.LEFT);
				g.drawString("or to activate",2,30,Graphics.TOP|Graphics.LEFT);
				g.drawString("computer",2,40,Graphics.TOP|Graphics.LEFT);
				break;
			case 3:             
				g.drawString("Menu",48,2,Graphics.TOP|Graphics.HCENTER);
				g.drawString("Left menu key to",2,20,Graphics.TOP|Graphics.LEFT);
				g.drawString("open the pause",2,30,Graphics.TOP|Graphics.LEFT);
				g.drawString("menu.",2,40,Graphics.TOP|Graphics.LEFT);
				break;
			default: break;
			}              
    	
    	break;}
        	case _MISSION_COMPLETED:{
    		// The first frame loads and draws the picture for the stage: level 6 the final
    		// debriefing, level 7 a part of the splash, other levels the level-complete screen.
    		if(animationTime ==0){
				try {
					loadingScreen=null;
					if(level==6)
						loadingScreen=Image.createImage("/"+"debriefing"+".png");
					else if(level==7)
						loadingScreen=Image.createImage("/"+"splashs"+".png");
					else loadingScreen=Image.createImage("/"+"level_complete"+".png");
					if(level==7){
				            final DirectGraphics dx=com.nokia.mid.ui.DirectUtils.getDirectGraphics(g);
				            dx.drawImage(loadingScreen,-96,0,Graphics.TOP|Graphics.LEFT,0);
			        }else{
			            final DirectGraphics dx=com.nokia.mid.ui.DirectUtils.getDirectGraphics(g);
			            dx.drawImage(loadingScreen,0,0,Graphics.TOP|Graphics.LEFT,0);
					}
					animationTime++;
					// Breaking here keeps the picture on screen for this frame; if loading throws,
					// animationTime stays 0 and the next frame tries again.
					break;
				} catch (Exception e){
					break;
				}				
    		}
    			// The second frame holds the picture by sleeping the game thread, 3 seconds from
    			// level 5 on and 1.5 seconds before.
    			if(loadingScreen!=null){
    				loadingScreen=null;
    				System.gc();
    				try{if(level >=5)
    						Thread.sleep(3000);
    					else
    						Thread.sleep(1500);
    				}catch (Exception e){}
    			}
    				
    			
    			// Finishing the highest unlocked mission unlocks the next, up to 5; finishing
    			// mission 2 with maxLevels 2 gives 3, while replaying mission 1 changes nothing.
    			if((maxLevels<=level) && (maxLevels<5)){
					maxLevels++;
    			}
				// The checkpoint and spawn list are cleared so the next mission starts from its
				// script's start point.
				world.sCheckpointX=-1;
				world.sCheckpointY=-1;
				
    			for(int i=0;i<12;i++)
    				world.spawnList[i]=-1;
				
    			// Level 7 ends the sequence: back to the main menu with New Game selected and
    			// level 1.
    			if(level==7){
					gameState=_MENU_STATE;
		            animationTime=0;
					currentField=1;
					_KEY_PRESSED=0;
					creditsScreen=0;
					level=1;
					currentMenu=_MAIN_MENU;
					loadingScreen=null;
					System.gc();
		            
				}else{
					// After mission 5, level becomes 6 and the debriefing follows; continuing
					// there returns here with level 6, which becomes 7 and shows the splash next
					// frame, and level 7 then leads to the menu.
					if(level==6){
						animationTime=0;
						level++;
					}else{
						level++;
						levelDestinaton=-1;
						animationTime=0;
				        gameState=_DEBRIEFING;
					}
				}

    		break;
    	}
    	
    	}
    }
 	/**
 	 * Takes {left, top, right, bottom} arrays and is true when mask1's left minus mask2's width is
 	 * at most mask2's left and mask1's right is past mask2's left, with the same test vertically.
 	 * For {0,0,10,10} and {5,5,15,15}: -10 <= 5 and 10 > 5 on both axes, so true.
 	 */
 	final static boolean rectOverlap(int[] mask1, int[] mask2){
		int[] mask1b=new int[4];
		int maxistc=mask2[2]-mask2[0];
		int maxisti=mask2[3]-mask2[1];
		mask1b[0]=mask1[0]-maxistc;
		mask1b[1]=mask1[1]-maxisti;
		mask1b[2]=mask1[2];
		mask1b[3]=mask1[3];
		if (!(((mask1b[0])<=(mask2[0])) && ((mask1b[0]+(mask1b[2]-mask1b[0]))>(mask2[0]))))
	        return false;
		if (((mask1b[1])<=(mask2[1])) && ((mask1b[1]+(mask1b[3]-mask1b[1]))>(mask2[1])))
	        return true;
	            else
	        return false;
		}
	
	/**
	 * Tiles 8, 10 and 12 count as walls.
	 */
	final static boolean isWallTile(int tile){
		if(tile==8) return true;
		else if(tile==10) return true;
		else if(tile==12) return true;
		else return false;
	}
	
	/**
	 * -1 in both checkpoint coordinates means no checkpoint. -1 in spawnList means an unset entry.
	 */
	private final void resetGame(){
		// Only progress is reset; maxLevels and the sound setting stay as they are.
		level=1;
		world.sFlags=0;
		world.sCheckpointX=-1;
		world.sCheckpointY=-1;
		
		for(int i=0;i<12;i++)
			world.spawnList[i]=-1;
		
	}
 // SAVE
 private final static void loadSave(){
 	try {
         // Opening with true creates the store on first run.
         RecordStore rs = RecordStore.openRecordStore("SplinterCell",true);
         
         if (rs.getNumRecords() > 0){
         // Record 1 is the only record used; it is read into the shared save buffer.
         rs.getRecord(1,save,0);
         	
         	level=save[0];
             maxLevels=save[1];
             soundOnOff=save[2];
             world.sFlags=save[3];
             // The checkpoint comes back in fixed point; -1 (none) was saved as -1 and -1.
             world.sCheckpointX=(save[4]<0) ? -1 : ((save[4]<<7)+save[5])<<8;
             world.sCheckpointY=(save[6]<0) ? -1 : ((save[6]<<7)+save[7])<<8;
             // Spawn entries are rebuilt like the checkpoint: high part shifted by 7 plus low
             // part.
             for(byte i=0;i<12;i++)
            	 world.spawnList[i]=(short) ((save[8+2*i]<<7)+save[9+2*i]);
         }else{
        	 // On first run New Game is preselected and a zero-filled record is added, so later
        	 // writeSave calls can overwrite record 1.
        	 currentField=1;
	 		 rs.addRecord(save,0,32);
         }

     	rs.closeRecordStore();
     } catch (Exception e) { }
     System.gc();
 }
 private final static void writeSave(){
     try {
         // Opened without create, so nothing is written when no store exists; the exception is
         // swallowed.
         RecordStore rs = RecordStore.openRecordStore("SplinterCell",false);
         
         if (rs.getNumRecords() > 0){
             save[0]=(byte)level;
             save[1]=(byte)maxLevels;
             save[2]=(byte)soundOnOff;
             save[3]=(byte)world.sFlags;
             // Pixel coordinates are split into a high part (value>>7) and a low part (value%128),
             // each fitting a byte; 300 is stored as 2 and 44 and rebuilt as (2<<7)+44. Values
             // from 0 to 16383 round-trip.
             int tx=world.sCheckpointX>>8;
             save[4]=(byte)((tx)>>7);
             save[5]=(byte)((tx)%128);
             tx=world.sCheckpointY>>8;
             save[6]=(byte)((tx)>>7);
             save[7]=(byte)((tx)%128);
             
             for(byte i=0;i<12;i++){
	            save[8+2*i]=(byte) (world.spawnList[i]>>7);
	            save[9+2*i]=(byte) (world.spawnList[i]%128);
             }
             // setRecord replaces record 1 with all 32 bytes.
             rs.setRecord(1,save,0,32);
         }
         
         rs.closeRecordStore();
     } catch (Exception e) { }
     System.gc();
 }
 final static void runScript(int i){
     // Each byte becomes one char, so scripts are read as single-byte text.
     byte[] b=readFile(i);
     String s=new String("");
     for (int j=0;j<b.length;j++)
     	s+=(char)b[j];
     // The world is released before the script adds its objects.
     world.release();
     // Each command line holds a command id followed by up to eight integer parameters
     String s1=nextCommand(s); 
     // s now holds only the text after the command in s1.
     s=dropCommentLines(s);
     
     while (s1!=""){
         // Seven values follow the command and the last is parsed but not kept; a missing value
         // parses as 0 because restAfterToken returns an empty string. For "1 40 12 0 3 60 1", cmd
         // is 1 and param1 to param6 are 40, 12, 0, 3, 60 and 1.
         int cmd=parseFirstInt(s1);
         s1=restAfterToken(s1);
         int param1=parseFirstInt(s1);
         s1=restAfterToken(s1);
         int param2=parseFirstInt(s1);
         s1=restAfterToken(s1);
         int param3=parseFirstInt(s1);
         s1=restAfterToken(s1);
         int param4=parseFirstInt(s1);
         s1=restAfterToken(s1);
         int param5=parseFirstInt(s1);
         s1=restAfterToken(s1);
         int param6=parseFirstInt(s1);
         s1=restAfterToken(s1);
         parseFirstInt(s1);
         s1=restAfterToken(s1);
         switch (cmd){
             case 0:{
            	 // A player line at (0,0) is ignored.
            	 if(param1==0 && param2==0)
            		 break;
            	 // An existing checkpoint means the level is restarting from it, so the counters
            	 // return to the snapshot taken when it was set; otherwise this start point
            	 // becomes the checkpoint and the counters are snapshotted.
            	 if(world.sCheckpointX!=-1 || world.sCheckpointY!=-1){
            		 for(int f=0;f<6;f++)
            	    		 debriefStats[f]=lastDebriefing[f];
            	 }else{
            		 for(int f=0;f<6;f++)
            	    		 lastDebriefing[f]=debriefStats[f];
                     // Script coordinates are pixels and become fixed point with <<8.
                     world.sCheckpointX=param1<<8;
                     world.sCheckpointY=param2<<8;
                     // The checkpoint's flags hold the script's facing, so the respawn keeps it.
                     agent.flags=world.sFlags=param3!=0 ? 1:0;
            	 }
                 agent.x=world.sCheckpointX;
                 agent.y=world.sCheckpointY;
                 agent.fallStartY=world.y;
	             if (param3!=0)
	            	 agent.flags|=1;
                 agent.parent=world;
                 world.addObject(agent,false);
                 // The camera is set straight to the scroll target the in-game state uses, so the
                 // level does not open with a scroll.
                 world.x=(-agent.x)+(((agent.flags&1)==0) ? 8192:16384);
                 world.y=(-agent.y)+10240;
                 // A checkpoint is stored by this point, so the player's flags come from
                 // world.sFlags, which holds the saved value when resuming.
                 if(world.sCheckpointX!=-1 || world.sCheckpointY!=-1)
                	 agent.flags=world.sFlags;
                 
                 {// Make sure player's feet touch the ground
						// The checks look at the pixel left of and at the player's x on the
						// current row, moving down one pixel until either is solid.
						int leftTile=world.tileAtPixel(((agent.x)>>8)-1,(agent.y)>>8);
						int rightTile=world.tileAtPixel((agent.x)>>8,(agent.y)>>8);
						if((!PlayerSprite.isSolidTile(leftTile)) && (!PlayerSprite.isSolidTile(rightTile))) {
							do{
								agent.y+=1<<8;
								leftTile=world.tileAtPixel(((agent.x)>>8)-1,(agent.y)>>8);
								rightTile=world.tileAtPixel((agent.x)>>8,(agent.y)>>8);
							} while(!(PlayerSprite.isSolidTile(leftTile) || PlayerSprite.isSolidTile(rightTile)));
                        }
                 }
                 break;}
             case 1:{
                 // Commands 1 to 4, 6, 10 and 13 spawn objects into world from their parameters;
                 // 5, 7 to 9, 11, 12 and unknown ids do nothing.
                 new Guard(12,world,param1,param2,param3,param4,param5,param6!=0);
                 break;}
             case 2:{
                 new Turret(16,world,param1,param2,param3,param4);
                 break;}
             case 3:{
                 new Patroller(14,world,param1,param2,param3,param4,param5);
                 break;}
             case 4:{
                 new Sentinel(13,world,param1,param2,param3);
                 break;}
             case 6:{
                 new Tripwire(world,param1,param2);
                 break;}
             case 10:{
                 new Hitbox(world,agent,param1,param2,param3,param4,param5,true);
                 break;}
             case 13:{
                 new Zone(world,agent,param1,param2,param3,param4,param5,param6);
                 break;}
             default: break;
         }
         // The next command is taken before s is cut; an exception ends the script.
         try{
        	 s1=nextCommand(s);
        	 s=dropCommentLines(s);
         }catch(Exception e){s1="";}
     }
 }
 
 	/**
 	 * data.bin entries first..last become tones[0..], so playSound(i) plays entry first+i. For
 	 * example, playSound(7) plays entry 8. The first two bytes of each entry are skipped.
 	 */
 	private final void loadSounds(int first, int last){
 		firstTone=first;
 		toneCount=last-first+1;
 		try {
			tones=new byte[toneCount][];
					
			for (int i=first;i<last+1;i++){
				// binData must still hold data.bin here; an exception leaves tones partly filled.
				tones[i-first]=new byte[fileLengths[i]];
    				Entity.copyBytes(tones[i-first],binData,fileLengths[i]-2,fileOffsets[i]+2);
			}
 		}catch (Exception e){}

 	}
 	final static void playSound(int i){
 	    if(soundOnOff==1){
 	    	// The first sound creates the player; later ones stop any tone still playing and
 	    	// reinitialise the same player with the new data, each played once.
 	    	if(currentTone==-1) {
    	    	tonePlayer=new Sound(tones[i],Sound.FORMAT_TONE);
        		tonePlayer.play(1);
 	    		currentTone=i;
        	}else{
        	if(tonePlayer.getState()==Sound.SOUND_PLAYING)
        		tonePlayer.stop();
        		
    	    	tonePlayer.init(tones[i],Sound.FORMAT_TONE);
        		tonePlayer.play(1);
        	}
 	    }
	    com.nokia.mid.ui.DeviceControl.stopVibra();
	}

	 	/**
	 	 * Returns the first line, from its first non-blank character to before its newline, that
	 	 * is neither blank nor a ';' comment; for "; note\n  2 5 6\n" it returns "2 5 6". Reaching
	 	 * the last line without one gives an empty string.
	 	 */
	 	private static final String nextCommand(String str){
	 		int indx=0;
	 		int len=0;
	 		int hex=0;
	 		int i=0;
	 		int stop=0;
	 		if(str=="")
	 			return "";
	 		while(true){
	 			// 10 is the newline character.
	 			len=str.indexOf(10,indx);
	 			i=indx;
	 			if(len==-1){
		 			len=str.length();
		 			stop=1;
	 		}else
		 			indx=len+1;
	 			// Leading spaces and tabs are skipped before checking for a comment.
	 			while ((i<len) && (str.charAt(i)==' ' || str.charAt(i)=='\t'))
	 				i++;
	 			if (i<len && str.charAt(i)!=';')
	 				break;
	 			if(hex==1 || stop==1)
	 				return "";
	 		}
	 		return str.substring(i,len);
	 	}
	 	
	 	/**
	 	 * Drops the leading ';' and blank lines and the first command line after them, and returns
	 	 * the rest. It returns "" when no newline is found or only one character follows it.
	 	 */
	 	private static final String dropCommentLines(String str){
	 		int done=0;
	 		int i=0;
	 		str.trim();
	 		if(str=="")
	 			return "";
	 		while (done==0){
	 			i=str.indexOf(10);
	 			if(i==-1 || str.length()-i<=1)
	 				return "";
	 			String ss=str.substring(0,i);
	 			str=str.substring(i+1,str.length());
	 			ss=ss.trim();
	 			if(ss.length()>0 && ss.charAt(0)!=';'){
	 				done=1;
	 			}
	 		}
	 		return str;
	 	}
	 	
	 	/**
	 	 * Parses the trimmed text before its first space, tab or newline as an int. Empty or
	 	 * non-numeric text gives 0.
	 	 */
	 	private static final int parseFirstInt(String str){
	 		// For "  -12 7" the trimmed token is "-12", giving -12.
	 		int startIndx=0;
	 		int endIndx=0;
	 		str=str.trim();
	 		if(str=="")
	 			return 0;
	 		while(endIndx<str.length()){
	 			if(!(str.charAt(endIndx)!=' '   && str.charAt(endIndx)!='\t' && str.charAt(endIndx)!='\n'))
	 				break;
	 			endIndx++;
	 		}
	 		int ret1=0;
 			try{ret1=Integer.parseInt(str.substring(startIndx,endIndx));}
	 		catch(Exception e){ret1=0;}
	 		return ret1;
	 	}
	 	
	 	/**
	 	 * Returns the trimmed text after the first space or tab, so "12 34 56" gives "34 56"; with
	 	 * no separator, or a newline before one, it gives an empty string, which parseFirstInt
	 	 * reads as 0.
	 	 */
	 	private static final String restAfterToken(String str){
	 		int i=0;
	 		int from=0;
	 		int endIndx=0;
	 		str=str.trim();
	 		while(true){
	 			char a='\0';
	 			try{a=str.charAt(i);}catch(Exception e){return "";}
	 			if(a==9 || a==' '){
		 			from=i+1;
		 			endIndx=str.length();
		 			break;
		 		}else if(a=='\n'){
		 			return "";
		 		}
	 			i++;
	 		}
	 		return str.substring(from,endIndx);
	 	}

	/**
	 * Constructor, lance le thread du moteur du jeu
	 */
	SplinterCellCanvas() {
		// The canvas is shown before the thread starts; run then drives every frame.
		Display.getDisplay(cMIDlet.instance).setCurrent(this);

		new Thread(this).start();
	}
	
	/**
	 * Appele lors d'un appui sur touche
	 */
	protected final void keyPressed(int keyCode) {
		// The mask replaces _KEY_INPUT, so only the most recent key counts while several are held.
		_KEY_INPUT=mapButton(keyCode);
	}
	/**
	 * Appele lors d'un press de touche en continu.
	 */
	protected final void keyRepeated(int keyCode) {
		_KEY_INPUT=mapButton(keyCode);
	}
	protected final void keyReleased(int keyCode) {
		// If paint already saw the key as held, its bit is cleared now; otherwise no frame has
		// seen the press yet, so the release is recorded in _KEY_RELEASED_ and the input stays set
		// for one frame.
		if((keysHeld&mapButton(keyCode))!=0)
			_KEY_INPUT&=~mapButton(keyCode);
		else
			_KEY_RELEASED_|=mapButton(keyCode);
	}

	/**
	 * Retourne le bit de masque associe a la touche passee en parametre
	 * @param keyCode Code du bouton
	 * @return le masque de la touche, 0 si elle n'est pas geree
	 */

	private int mapButton(int keyCode){
		// FullCanvas codes cover send, the soft keys and the up and down arrows; standard Canvas
		// codes cover digits, star and pound. Unmapped keys give 0.
		switch (keyCode ) {
		case FullCanvas.KEY_SEND:	return _SEND;
		case FullCanvas.KEY_SOFTKEY2:	return _RIGHT_SOFT;
		case FullCanvas.KEY_SOFTKEY1:	return _LEFT_SOFT;
		case FullCanvas.KEY_DOWN_ARROW:	return _DOWN;
		case FullCanvas.KEY_UP_ARROW:	return _UP;
		case Canvas.KEY_POUND:		return _SHARP;
		case Canvas.KEY_STAR:		return _STAR;
		case Canvas.KEY_NUM0:		return __0;
		case Canvas.KEY_NUM1:		return __1;
		case Canvas.KEY_NUM2:		return __2;
		case Canvas.KEY_NUM3:		return __3;
		case Canvas.KEY_NUM4:		return __4;
		case Canvas.KEY_NUM5:		return __5;
		case Canvas.KEY_NUM6:		return __6;
		case Canvas.KEY_NUM7:		return __7;
		case Canvas.KEY_NUM8:		return __8;
		case Canvas.KEY_NUM9:		return __9;
		default:return 0;
		}
	}
	/**
	 * Reprise apres la pause
	 */
	public final void resume() {
		// The display is reclaimed only if the game was paused.
		if(paused==true){
			paused=false;
			Display.getDisplay(cMIDlet.instance).setCurrent(this);
		}
		this.repaint();
	}
	/**
	 * Demarrage de pause
	 */
	public final void pause() {
		paused=true;
	}
	public final void onBackground() {
		
	}
	/**
	 * Boucle principal
	 */
	public final void run() {
		// The game opens on the splash animation; the loop ends only when a state sets gameState
		// to -1.
		gameState=_ANIMATION_STATE;
		while(gameState!=-1){
				Thread.yield();
			frameStart=System.currentTimeMillis();
			// While paused no frames are drawn and the loop only yields.
			if(paused==false){
				this.repaint();
				this.serviceRepaints();
				
				// Each frame takes at least 25 ms, capping the rate at 40 frames per second.
				while ((System.currentTimeMillis()-frameStart)<25L)
					Thread.yield();
			}
		}
		// Progress is saved on exit before the MIDlet is destroyed.
		writeSave();
		cMIDlet.instance.destroyApp(true);
	}
	/**
	 * _KEY_PRESSED holds bits that went down since the last frame and _KEY_RELEASED bits that went
	 * up; both are recomputed in paint and last one frame.
	 */
	static int _KEY_PRESSED=0;
	static int _KEY_RELEASED=0;
    /**
     * _KEY_INPUT is written by the key callbacks; _KEY_RELEASED_ marks releases that came before
     * paint saw the press.
     */
    private static int _KEY_INPUT=0;
    private static int _KEY_RELEASED_=0;
	/**
	 * Input as of the previous frame, used to find edges.
	 */
	static int keysHeld=0;
	
	/**
	 * One bit per key so several can be tested with one mask, as in
	 * (_KEY_PRESSED&(__5|_SEND|_UP))!=0.
	 */
	private static final int _UP=1;
	private static final int _DOWN=2;
	private static final int _LEFT_SOFT=16;
	private static final int _RIGHT_SOFT=32;
	private static final int _SEND=64;
	private static final int __1=256;
	private static final int __2=512;
	private static final int __3=1024;
	private static final int __4=2048;
	private static final int __5=4096;
	private static final int __6=8192;
	private static final int __7=16384;
	private static final int __8=32768;
	private static final int __9=65536;
	private static final int __0=131072;
	private static final int _STAR=262144;
	private static final int _SHARP=524288;
    
	/**
	 * Effectue le rendu
	 */
	public final void paint(Graphics g){
			// Edges are found against the previous frame, then the current input becomes the held
			// state; with keysHeld 0 and _KEY_INPUT holding __5 (4096), _KEY_PRESSED is 4096 this
			// frame and 0 on the next while the key stays down.
			_KEY_PRESSED=~keysHeld&_KEY_INPUT;
			_KEY_RELEASED=keysHeld&~_KEY_INPUT;
			keysHeld=_KEY_INPUT;
	            
	        // Nothing is drawn while paused.
	        if (paused==true){
	        	return;

	        }
	        drawCurrentState(g);
	        
			// A key released before any frame saw it stays in _KEY_INPUT for exactly this frame
			// and is cleared here.
			if (_KEY_RELEASED_!=0)
				_KEY_INPUT=0;
			_KEY_RELEASED_=0;
	}
}
