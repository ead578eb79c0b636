/*
 * Holds the main menu's buttons, images and modes, and turns the selected menu mode into an
 * action. setMenuState switches between the main list (0), a state that resets the help page (1)
 * and the help text view (2), building the help button and its line count only once. onAction
 * dispatches on menuMode: 0 resumes the paused play screen, 1 resets every GameScreen counter and
 * reshuffles the star field before starting play, 2 to 4 move to menu states 1 to 3, and 5 asks
 * the game for the closing ad. Both play actions finish by setting the canvas state to 2.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

    private Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public int menuState;
    public int screenWidth = 240;
    public int screenHeight = 320;
    /**
     * layoutButtons sets this to 0 when canResume is true and to 1 otherwise; onAction dispatches
     * on it.
     */
    public int menuMode;
    public int helpPage;
    HomeButton playButton;
    HomeButton helpButton;
    HomeButton aboutButton;
    HomeButton resumeButton;
    HomeButton settingsButton;
    HomeButton leftButton;
    HomeButton rightButton;
    HomeButton upButton;
    HomeButton downButton;
    HomeButton exitButton;
    HomeButton backButton;
    public Shooting game;
    public Image titleImage;
    public Image musicOnImage;
    Image musicOffImage;
    Image soundOnImage;
    Image soundOffImage;
    Image helpImage;
    Image helpIconImage;
    Image exitImage;
    Image aboutImage;
    public Image backgroundImage;
    /**
     * When true, layoutButtons places resumeButton above the others, and starting a new game also
     * clears the objects left on the play screen.
     */
    public boolean canResume;
    HomeButton helpTextButton;
    Image upArrowImage;
    Image downArrowImage;
    int helpLineCount;
    
    public MenuScreen(Shooting game) {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        smallFont.getHeight();// lưu đối tượng vào trước
        this.canResume = false;
        this.menuState = 0;
        this.menuMode = 1;
        this.helpPage = 0;
        this.game = game;
    }

    /**
     * Each button sits 43 pixels below the one before it: when canResume, resumeButton starts the
     * column at y 53, giving 53, 96, 139, 182, 225 and 268; otherwise playButton starts it at 71 and
     * resumeButton is not placed. Every button must already exist, since none are created here.
     */
    private void layoutButtons() {//sắp xếp nút
        
        if (canResume) {
            
            menuMode = 0;
            resumeButton.setPosition(59, 53);
            playButton.setPosition(resumeButton.x, resumeButton.y + 43);
            settingsButton.setPosition(resumeButton.x, playButton.y + 43);
            helpButton.setPosition(resumeButton.x, settingsButton.y + 43);
            aboutButton.setPosition(resumeButton.x, helpButton.y + 43);
            exitButton.setPosition(resumeButton.x, aboutButton.y + 43);
        } else {
            menuMode = 1;
            playButton.setPosition(57,71);
            settingsButton.setPosition(playButton.x, playButton.y + 43);
            helpButton.setPosition(playButton.x, settingsButton.y + 43);
            aboutButton.setPosition(playButton.x, helpButton.y + 43);
            exitButton.setPosition(playButton.x, aboutButton.y + 43);
        }

        // screenWidth - 155 >> 1 parses as (240 - 155) >> 1 = 42, centring a 155-pixel span; left
        // and right share that x on row 125, and up and down share it on row 190.
        leftButton.setPosition(screenWidth - 155 >> 1, 125);   
        rightButton.setPosition(leftButton.x, 125);           
        upButton.setPosition(screenWidth - 155 >> 1, 190);
        downButton.setPosition(upButton.x, 190);
        // Places the back button 60 pixels from the right edge and 25 from the bottom, at 180,295
        // on the default 240 by 320 screen.
        backButton.setPosition(screenWidth - 60, screenHeight - 25);
    }

    public final void setMenuState(int state) {
        menuState = state;
        switch (menuState) {
            case 0: 
                layoutButtons();
        
                break;
            case 1:
                helpPage = 0;
                break;
            case 2:
                // Built only on the first entry to state 2, so the text, its line count and the
                // arrow images are reused on later visits.
                if (helpTextButton == null) {helpTextButton = new HomeButton(15, 52, 210, 230, -1, -1);
                    helpTextButton.labelX = helpTextButton.x;
                    helpTextButton.labelY = helpTextButton.y;
                    helpTextButton.label = "Hãy tưởng tượng mình đang lái một con tàu ngoài không gian, chống lại cuộc tấn công của người ngoài hành tinh. Tránh những viên đạn và bắn hạ phi thuyền của người ngoài hành tinh.  Dùng phím 4 & 6 để di chuyển sang trái/phải và phím 5 để tấn công.";
                    // Lines are counted with defaultFont against the 210-pixel width the button
                    // was given, matching how the text will be wrapped.
                    helpLineCount = TextRenderer.countLines(helpTextButton.label, TextRenderer.defaultFont, helpTextButton.width);
                    //TextRenderer trả về giá trị để sử dụng tính toán
                    try {
                        upArrowImage = Image.createImage("/Menu/upArrow .png");
                        downArrowImage = Image.createImage("/Menu/downArrow.png");
                    } catch (Exception e) {
                    }
                }
                //nút có liên kết đến giá trị của nó
                helpTextButton.labelY = helpTextButton.y;
        }

    }

    public final void onAction() {
        switch (this.menuMode) {
            case 0:
                // Tiếp tục màn chơi hiện tại
                backgroundImage = null;
                ShootingCanvas canvas = this.game.gameCanvas;
                canvas.play.paused = false;
                System.gc();
                canvas.state = 2;
                break;
            case 1:
                // Bắt đầu màn chơi mới: đặt lại toàn bộ trạng thái
                System.gc();
                // Runs before the reset so that, when canResume, objects left over from the
                // previous game are cleared first.
                releaseImages();
                canvas = this.game.gameCanvas;
                GameScreen play = canvas.play;
                play.bossY = -150;
                play.bossActive = false;
                // Every field play reads goes back to its starting value: three lives, score 0,
                // weapon 0, and the boss inactive above the screen at y -150; clearedStages starts
                // at 1, while stage and level start at 0.
                play.clearedStages = 1;
                play.shaking = false;
                play.playerFrame = 0;
                play.explosionFrame = 0;
                play.animFrame = 0;
                play.tick = 0;
                play.fireDelay = 0;
                play.fireHoldTimer = 0;
                play.globalTick = 0;
                play.attackCharge = 0;
                play.playerSpeedX = 0;
                play.score = 0;
                play.lives = 3;
                play.weaponType = 0;
                play.level = 0;
                play.state = 0;
                play.stage = 0;
                play.keyHeld = false;
                play.paused = false;

                // Xáo trộn thứ tự vị trí để gán tọa độ x, y cho các ngôi sao
                int[] positionOrder = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
                int selectedIndex; //Đặt lại vị trí x && Shuffle và gán lại giá trị
                int tempPosition; 
                for (int i = 15; i > 0; --i) {
                    selectedIndex = Math.abs(play.random.nextInt() % (i + 1));// chọn ngẫu nhiên một chỉ số trong [0, i]
                    tempPosition = positionOrder[selectedIndex];
                    positionOrder[selectedIndex] = positionOrder[i];
                    positionOrder[i] = tempPosition;
                    play.stars[i][0] = positionOrder[i] * (play.screenWidth >> 4);
                    // The column slot itself is also kept in stars[i][2].
                    play.stars[i][2] = positionOrder[i];
                }
                play.stars[0][0] = positionOrder[0] * (play.screenWidth >> 4);
                play.stars[0][2] = positionOrder[0];

                // Tính toán lại vị trí y
                for (int j = 15; j > 0; --j) {
                    tempPosition = Math.abs(play.random.nextInt() % (j + 1));
                    int tempValue = positionOrder[tempPosition];
                    positionOrder[tempPosition] = positionOrder[j];
                    positionOrder[j] = tempValue;
                    play.stars[j][1] = positionOrder[j] * (play.screenHeight >> 4);
                }

                play.stars[0][1] = positionOrder[0] * (play.screenHeight >> 4);
                play.resetTimer();
                System.gc();
                // The canvas switches to state 2 only after the full reset, so the first frame of
                // play sees a fresh game.
                canvas.state = 2;
                break;
                
            case 2:
                setMenuState(1);
                break;
            case 3:            setMenuState(2);
                 
                break;
            case 4:           
                 setMenuState(3);
                    
                break;
            case 5:
                // Mode 5 only requests the end ad; it does not exit or change the canvas state
                // here.
                game.showEndAd();
                break;
        }
    }

    /**
     * The background is dropped in every case; the play screen's objects are cleared only when
     * canResume is true, since only then can a previous game still hold them.
     */
    private synchronized void releaseImages() {
        backgroundImage = null;
        if (canResume) {
            game.gameCanvas.play.clearObjects();
            System.gc();
        }
    }
}
