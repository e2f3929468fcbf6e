/*
 * Runs an interactive 2D physics sandbox as an applet, or inside a window through main. A
 * background thread calls step() about 60 times a second. Each step snapshots the mouse and key
 * state written by the AWT listeners and turns button edges into tool actions on the world held by
 * SimulationManager. It then updates the GUI, advances the simulation, renders into an offscreen
 * image and copies that image to the screen. World and screen coordinates are linked only through
 * scale, offX and offY.
 */
package kara.core;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import javax.swing.JApplet;
import javax.swing.JFrame;

import kara.gui.GActionListener;
import kara.gui.GButton;
import kara.gui.GButtonGroup;
import kara.gui.GPanel;
import kara.gui.GRadioButton;
import kara.gui.GTextButton;
import kara.gui.GToggleButton;
import kara.gui.GUIManager;
import kara.gui.GWindow;
import kara.gui.MouseData;
import kara.physics.Body;
import kara.physics.BoxShape;
import kara.physics.CircleShape;
import kara.physics.ConcavePolygonShape;
import kara.physics.Joint;
import kara.physics.Shape;
import kara.physics.Vector;
import kara.util.GZipLoader;
import kara.util.ImageLoader;

public class Karacreator extends JApplet implements Runnable, MouseListener, MouseMotionListener, KeyListener
{
	private Image img; //描画用
	private Graphics2D g2; //描画オブジェクト
	private Thread t; //スレッド
	private Font font; //フォント
	//マウス
	private int mx, my, pmx, pmy, nmx, nmy; //現在のマウスの座標(new,pre), マウスの座標(new)
	private boolean ml, mr, pml, pmr, nml, nmr; //マウスのボタン状態(new,pre), マウスのボタン状態(new)
	//キー
	private boolean[] chars, pchars, nchars;
	//その他
	private int pmlx, pmly, pmrx, pmry; //マウスの押した座標
	/**
	 * World coordinates of the last left and right presses. Tools use them as the anchor of a
	 * shape, and drawTool converts them back to screen coordinates for previews.
	 */
	private float pmlwx, pmlwy, pmrwx, pmrwy; //マウスを押した座標(ワールド)
	//Manager
	private GUIManager gui; //GUIを管理
	private Tool tool; //使っているツール
	/**
	 * scale is pixels per world unit, and offX/offY are the screen position of the world origin.
	 * With scale 100 and offX 320, world x 1 maps to screen x 420.
	 */
	private float scale, offX, offY; //画面スケールとオフセット
	private GButton timeButton;
	private GButton zoominButton;
	private GButton zoomoutButton;
	//Icons
	private Image boxIcon;
	private Image circleIcon;
	private Image dragIcon;
	private Image gravityIcon;
	private Image hingeIcon;
	private Image moveIcon;
	private Image polygonIcon;
	private Image rotateIcon;
	private Image startIcon;
	private Image stopIcon;
	private Image zoominIcon;
	private Image zoomoutIcon;
	private boolean focus;
	//Drawing
	private BasicStroke stroke;
	private SimulationManager sim; //シミュレーション
	private Renderer renderer; //描画ルーチン
	//Buffer
	private Rectangle2D rect;
	private Ellipse2D ellipse;
	private Line2D line;
	private GeneralPath gp;
	/**
	 * Holds the vertices of the polygon being drawn, in world coordinates, from the left press
	 * until the release.
	 */
	private PolygonDrawer polygonDraw;
	//ツールでつかんだ物体
	private Body pickBody;
	/**
	 * pickX/pickY keep the offset from the grab point to the body's position, so MOVE does not
	 * snap the body's centre to the cursor.
	 */
	private float pickX, pickY, pickAngle; //つかんだ位置との差, 角度の差
	private Vector pickLocal; //引っ張る点(物体の座標)

	/**
	 * Registers the listeners and builds all state before starting the thread, because step() uses
	 * renderer, gui and sim from its first call.
	 */
	public void init()
	{
		setSize(640, 480);
		setPreferredSize(new Dimension(640, 480));
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		setFocusable(true);
		initialize();
		t = new Thread(this);
		t.start();
	}
	//////////////////////
	// Initialization
	//////////////////////
	private void initialize()
	{
		System.out.println("Initialize started.");
		//変数初期化
		initVariables();
		//アイコン読み込み
		loadIcons();
		//フォント読み込み
		loadFont();
		//GUI初期化
		initGUI();
		System.out.println("Initialize finished.");
	}
	private void initVariables()
	{
		System.out.println("Initializing variables.");
		//配列生成
		chars = new boolean[255];
		pchars = new boolean[255];
		nchars = new boolean[255];
		//バッファ
		polygonDraw = new PolygonDrawer();
		
		//シミュレーションを初期化して箱を置く
		sim = new SimulationManager();
		// Ground box centred at world (0, 1.75), 20 wide and 1 tall. Unlike the tool-made bodies,
		// it gets true as the second Body argument. With the initial camera its centre lands at
		// screen y 240 + 175 = 415.
		sim.w.addBody(new Body(0, true, new Shape[]{new BoxShape(0, 1.75f, 20, 1, 0, 1)}));
		//とりあえず描画準備
		renderer = new DefaultRenderer();
		//Camera初期化
		scale = 100;
		// Places the world origin at the centre of the 640x480 image.
		offX = 640 / 2;
		offY = 480 / 2;
		//Tool初期化
		tool = Tool.MOVE;
		//描画系
		this.stroke = new BasicStroke(2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);
		rect = new Rectangle2D.Float();
		ellipse = new Ellipse2D.Float();
		line = new Line2D.Float();
		gp = new GeneralPath();
	}
	private void loadIcons()
	{
		boxIcon = ImageLoader.loadImage("box.png");
		circleIcon = ImageLoader.loadImage("circle.png");
		dragIcon = ImageLoader.loadImage("drag.png");
		gravityIcon = ImageLoader.loadImage("gravity.png");
		hingeIcon = ImageLoader.loadImage("hinge.png");
		moveIcon = ImageLoader.loadImage("move.png");
		polygonIcon = ImageLoader.loadImage("polygon.png");
		rotateIcon = ImageLoader.loadImage("rotate.png");
		startIcon = ImageLoader.loadImage("start.png");
		stopIcon = ImageLoader.loadImage("stop.png");
		zoominIcon = ImageLoader.loadImage("zoomin.png");
		zoomoutIcon = ImageLoader.loadImage("zoomout.png");
	}
	private void loadFont()
	{
		// The font is required: GUIManager is built from it below, so a load failure ends the
		// program instead of continuing without it.
		String fontName = "mplus-1m-medium.ttf.dat";
		System.out.print("Loading font[" + fontName + "]... ");
		try
		{
			font = Font.createFont(Font.TRUETYPE_FONT, GZipLoader.loadGZip(getClass().getResourceAsStream("/kara/fonts/" + fontName)));
			System.out.println("Succeed.");
		}catch(Exception e)
		{
			System.out.println("Failed.");
			e.printStackTrace();
			System.out.println("Exit program.");
			System.exit(-1);
		}
		//Manager初期化
		gui = new GUIManager(font);
	}
	
	void box(float x, float y, float w, float h)
	{
		Shape s = new BoxShape(x, y, w, h, 0, 1);
		Body b = new Body(0, false, new Shape[]{s});
		sim.w.addBody(b);
	}
	
	void circle(float x, float y, float r)
	{
		Shape s = new CircleShape(x, y, r, 0, 1);
		Body b = new Body(0, false, new Shape[]{s});
		sim.w.addBody(b);
	}
	
	private void initGUI()
	{
		//ToolBar
		initToolBar();
		//SettingBar
		initSettingBar();
		//MenuBar
		initMenuBar();
	}
	private void initToolBar()
	{
		int wNum = 1, hNum = 7;
		// Sized for a 1x7 grid of 40-pixel cells plus a 4-pixel margin. y = 68 puts it directly
		// under the settings bar, which spans y 24 to 68.
		GPanel p = new GPanel(0, 65 + 3, 4 + wNum * 40, 4 + hNum * 40);
		//RadioButtonGroup
		GButtonGroup g = new GButtonGroup();
		int x, y;
		x=4; y=4;
		GRadioButton b = getToolButton(x, y, "移動ツール (物体を動かします)", moveIcon, Tool.MOVE, g);
		// Matches the initial tool = Tool.MOVE set in initVariables.
		b.setSelected(true);
		p.addGUI(b);
		y+=40;
		b = getToolButton(x, y, "回転ツール (物体を回します)", rotateIcon, Tool.ROTATE, g);
		p.addGUI(b);
		y+=40;
		b = getToolButton(x, y, "ドラッグツール (物体を引っ張ります)", dragIcon, Tool.DRAG, g);
		p.addGUI(b);
		y+=40;
		b = getToolButton(x, y, "サークルツール (円を描きます)", circleIcon, Tool.CIRCLE, g);
		p.addGUI(b);
		y+=40;
		b = getToolButton(x, y, "ボックスツール (長方形を描きます)", boxIcon, Tool.BOX, g);
		p.addGUI(b);
		y+=40;
		b = getToolButton(x, y, "ポリゴンツール (多角形を描きます)", polygonIcon, Tool.POLYGON, g);
		p.addGUI(b);
		y+=40;
		b = getToolButton(x, y, "ヒンジツール (物体をヒンジで固定します)", hingeIcon, Tool.HINGE, g);
		p.addGUI(b);
		y+=40;
		
		gui.addGUI(p);
	}
	/**
	 * Each listener captures its own selectTool and writes it into the shared tool field, which
	 * the mouse handlers switch on. Adding b to g groups it with the other tool buttons.
	 */
	private GRadioButton getToolButton(int x, int y, String toolTipText, final Image icon, final Tool selectTool, GButtonGroup g)
	{
		GRadioButton b = new GRadioButton(x, y, 36, 36);
		b.setToolTipText(toolTipText);
		b.setIcon(icon);
		b.setIconOffset(2, 2);
		b.addActionListener(new GActionListener(){public void action(){tool = selectTool;}});
		g.add(b);
		return b;
	}
	private void initSettingBar()
	{
		GPanel p = new GPanel(0, 24, 176 , 44);
		int x = 4;
		//Time Button
		timeButton = new GButton(x, 4, 48, 36);
		timeButton.setToolTipText("時間のスタート/ストップ");
		// The icon follows sim.start here, and startSim/stopSim keep the two in step afterwards.
		timeButton.setIcon(sim.start ? startIcon : stopIcon);
		timeButton.setIconOffset(8, 2);
		timeButton.addActionListener(new GActionListener(){
			public void action()
			{
				if(sim.start) stopSim();
				else startSim();
			}
		});
		p.addGUI(timeButton);
		x += 48 + 4;
		//Zoom in Button
		zoominButton = new GButton(x, 4, 36, 36);
		zoominButton.setToolTipText("ボタンを押している間、ズームインします");
		zoominButton.setIcon(zoominIcon);
		zoominButton.setIconOffset(2, 2);
		p.addGUI(zoominButton);
		x += 36 + 4;
		//Zoom out Button
		zoomoutButton = new GButton(x, 4, 36, 36);
		zoomoutButton.setToolTipText("ボタンを押している間、ズームアウトします");
		zoomoutButton.setIcon(zoomoutIcon);
		zoomoutButton.setIconOffset(2, 2);
		p.addGUI(zoomoutButton);
		x += 36 + 4;
		//Gravity Button
		final GToggleButton gravity = new GToggleButton(x, 4, 36, 36);
		gravity.setToolTipText("重力のオン/オフを切り替えます");
		gravity.setIcon(gravityIcon);
		gravity.setIconOffset(2, 2);
		gravity.setSelected(true);
		// Copies the toggle's state into the simulation each time it is activated.
		gravity.addActionListener(new GActionListener(){public void action(){sim.enableGravity = gravity.isSelect();};});
		p.addGUI(gravity);
		x += 36 + 4;
		
		gui.addGUI(p);
	}
	private void initMenuBar()
	{
		GPanel p = new GPanel(0, 0, 640, 26);
		int x = 2;
		//Edit
		GTextButton edit = new GTextButton(x, 2, -1, 22, "エディット", true);
		edit.setToolTipText("編集ウインドウを開きます");
		// Each click adds a new window, so repeated clicks stack several.
		edit.addActionListener(new GActionListener(){public void action(){gui.addGUI(new GWindow(120, 60, 320, 240));}});
		p.addGUI(edit);
		// The next button's x is taken from the width this button reports, so buttons sit 2 pixels
		// apart whatever their text.
		x += edit.getBounds().w + 2;
		//Option
		GTextButton option = new GTextButton(x, 2, -1, 22, "オプション", true);
		option.setToolTipText("オプションウインドウを開きます");
		option.addActionListener(new GActionListener(){public void action(){gui.addGUI(new GWindow(200, 120, 320, 240));}});
		p.addGUI(option);
		x += option.getBounds().w + 2;
		//Add to gui
		gui.addGUI(p);
	}
	
	///////////////////////////////////////////////////////////////////
	// Step
	///////////////////////////////////////////////////////////////////
	public void step()
	{
		// createImage returns null while the component is not displayable, so frames are skipped
		// until it succeeds.
		if(img==null) img = createImage(640, 480);
		if(img==null) return;
		
		// Set up once, after the image exists, and handed to the renderer so it draws into the
		// same buffer.
		if(g2==null)
		{
			//Graphicsオブジェクトを取得
			g2 = (Graphics2D)img.getGraphics();
			//フォント設定
			g2.setFont(font);
			//アンチエイリアス
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			//
			renderer.setGraphics(g2);
		}
		//計算
		move();
		//描画
		draw();
		//画面に描画
		Graphics g = getGraphics();
		// getGraphics can also be null before the component is shown.
		if(g!=null && img!=null)
		{
			g.drawImage(img, 0, 0, null);
			Toolkit.getDefaultToolkit().sync();
			g.dispose();
		}
	}
	
	/**
	 * Overridden to skip the default clear, so repainting only copies the last finished frame.
	 */
	public void update(Graphics g){paint(g);}
	public void paint(Graphics g)
	{
		g.drawImage(img, 0, 0, null);
	}
	
	//////////////////////
	// Calculation
	//////////////////////
	private void move()
	{
		//GUIからフォーカスを貰う
		focus = gui.isFocusBackground();
		//Update inputs
		updateInputDatas();
		//Shortcut key
		updateShortcutKey();
		//Input Control
		if(ml && !pml && focus) pressMouseL();
		if(mr && !pmr && focus) pressMouseR();
		if(!ml && pml && focus) releaseMouseL();
		if(!mr && pmr && focus) releaseMouseR();
		// Runs after the press handlers so pickBody and the first polygon vertex already exist
		// during the first held step.
		updateControl();
		
		//GUI
		MouseData md = makeMouseData();
		gui.updateGUIs(md);

		
		//Simulation
		sim.step();
	}
	
	private void pressMouseL()
	{
		// Records the press in screen and world coordinates. For MOVE, ROTATE and DRAG it then
		// looks for the body under the cursor.
		pmlx = mx;
		pmly = my;
		pmlwx = getWorldX(mx);
		pmlwy = getWorldY(my);
		
		switch(tool)
		{
		case POLYGON:
			polygonDraw.reset();
			polygonDraw.addVertex(pmlwx, pmlwy);
			break;
		case MOVE:
		case ROTATE:
		case DRAG:
			pickBody = sim.w.getBodyAt(pmlwx, pmlwy, null);
			if(pickBody==null) break;
			// Example: body at (1, 0), click at (1.2, 0.1) gives pickX -0.2 and pickY -0.1. Moving
			// the cursor to (2, 0) then sets the body to (1.8, -0.1).
			pickX = pickBody.getPosition().x - pmlwx;
			pickY = pickBody.getPosition().y - pmlwy;
			// Body angle minus the cursor's angle around the centre. ROTATE later adds the
			// cursor's new angle, so the body turns by exactly the cursor's change.
			pickAngle = pickBody.getAngle() - getAngleAround(pickBody, pmlwx, pmlwy);
			pickLocal = pickBody.toLocal(pmlwx, pmlwy);
			// The offsets are computed first, but DRAG then drops a fixed body, so nothing is
			// pulled or drawn for it.
			if(tool==Tool.DRAG && pickBody.isFixed()) pickBody = null; //固定された物体は引っ張らない
			break;
		}
	}
	
	//物体の中心から見た点の角度
	private float getAngleAround(Body b, float wx, float wy)
	{
		// Result lies in -π..π, from the body's centre toward (wx, wy).
		return (float)Math.atan2(wy - b.getPosition().y, wx - b.getPosition().x);
	}
	
	private void pressMouseR()
	{
		pmrx = mx;
		pmry = my;
		pmrwx = getWorldX(mx);
		pmrwy = getWorldY(my);
	}
	
	private void releaseMouseL()
	{
		// Finishes the shape tools using the press anchor and the release position.
		float mwx = getWorldX(mx), mwy = getWorldY(my);
		
		switch(tool)
		{
		case CIRCLE:
			{
				// Example: press (0, 0), release (0.3, 0.4) gives radius 0.5 and angle atan2(0.4,
				// 0.3) ≈ 0.93 rad. A plain click with no drag falls under 0.005 and creates
				// nothing.
				float rad = (float)Math.sqrt((mwx-pmlwx)*(mwx-pmlwx) + (mwy-pmlwy)*(mwy-pmlwy));
				if(rad>=0.005f) addCircle(pmlwx, pmlwy, rad, (float)Math.atan2(mwy-pmlwy, mwx-pmlwx));
			}break;
		case BOX:
			{
				// Two opposite corners give the box. Press (0, 0), release (2, -1) gives centre
				// (1, -0.5) and size 2 x 1.
				float cx = (pmlwx + mwx) * 0.5f;
				float cy = (pmlwy + mwy) * 0.5f;
				float wid = Math.abs(pmlwx - mwx);
				float hei = Math.abs(pmlwy - mwy);
				if(wid>=0.01f && hei>=0.01f) addBox(cx, cy, wid, hei);
			}break;
		case POLYGON:
			{
				// The vertices were collected by updateControl while dragging; addPolygon ignores
				// fewer than 3.
				addPolygon(polygonDraw.xs, polygonDraw.ys, polygonDraw.numVertices);
			}break;
		case HINGE:
			{
				Body b = sim.w.getBodyAt(mwx, mwy, null);
				// The second lookup passes b, so it searches at the same point while excluding b;
				// its result, possibly null, goes to the Joint as is.
				if(b!=null) sim.w.addJoint(new Joint(b, sim.w.getBodyAt(mwx, mwy, b), mwx, mwy));
			}break;
		}
	}
	
	private void addBox(float x, float y, float w, float h)
	{
		final BoxShape box = new BoxShape(x, y, w, h, 0, 1);
		Body b = new Body(0, false, new Shape[]{box});
		sim.w.addBody(b);
	}
	
	private void addCircle(float x, float y, float r, float ang)
	{
		final CircleShape circle = new CircleShape(x, y, r, ang, 1);
		Body b = new Body(0, false, new Shape[]{circle});
		sim.w.addBody(b);
	}
	
	private void addPolygon(float[] xs, float[] ys, int num)
	{
		// The PolygonDrawer arrays can be longer than the used count, so they are trimmed to
		// exactly num entries.
		if(num<3) return;
		if(xs.length!=num) xs = Arrays.copyOf(xs, num);
		if(ys.length!=num) ys = Arrays.copyOf(ys, num);
		final ConcavePolygonShape concave = new ConcavePolygonShape(xs, ys, 1);
		Body b = new Body(0, false, new Shape[]{concave});
		sim.w.addBody(b);
	}
	
	private void releaseMouseR()
	{
		
	}
	
	private void updateControl()
	{
		float mwx = getWorldX(mx), mwy = getWorldY(my);
		
		// Right-drag pans by the pixel distance the mouse moved since the previous step.
		if(mr && focus) panScene(mx - pmx, my - pmy);
		if(ml && focus)
		{
			switch(tool)
			{
			case POLYGON:
				{
					// A vertex is added only once the cursor is more than 5 pixels and at least
					// 0.01 world units from the last one. At scale 100 the pixel rule (0.05)
					// decides; at scale 1000 the 0.01 floor does.
					float dx = mwx - polygonDraw.xs[polygonDraw.numVertices - 1];
					float dy = mwy - polygonDraw.ys[polygonDraw.numVertices - 1];
					float len = (float)Math.sqrt(dx*dx+dy*dy);
					if(len>=0.01f && len > 5 / scale) polygonDraw.addVertex(mwx, mwy);
				}break;
			case MOVE:
				if(pickBody!=null) pickBody.setPosition(mwx + pickX, mwy + pickY);
				break;
			case ROTATE:
				if(pickBody!=null) pickBody.setAngle(pickAngle + getAngleAround(pickBody, mwx, mwy));
				break;
			case DRAG:
				// Pulling only happens while the simulation runs; the grab point is kept in body
				// coordinates, so it follows the body as it moves.
				if(pickBody!=null && sim.start) pickBody.pull(pickLocal, mwx, mwy);
				break;
			}
		}
		
		// Zooms about the screen centre by 2% per step while held.
		if(zoomoutButton.isPressed()) zoomScene(0.98f, 640 / 2, 480 / 2);
		if(zoominButton.isPressed()) zoomScene(1.02f, 640 / 2, 480 / 2);
	}
	
	//ロケーション変換
	private void panScene(float px, float py)
	{
		offX += px;
		offY += py;
	}
	
	private void zoomScene(float zoom, float cx, float cy)
	{
		// Keeps the world point under (cx, cy) fixed. Example: offX 220, scale 100, cx 320 is
		// world x 1. After scaling to 102 it would read 0.980, so px = -0.0196 and the pan is -2
		// pixels, giving offX 218, where (320 - 218) / 102 = 1 again.
		float px = -getWorldX(cx), py = -getWorldY(cy);
		scale *= zoom;
		px += getWorldX(cx); py += getWorldY(cy);
		panScene(px * scale, py * scale);
	}
	
	private void updateInputDatas()
	{
		// Current values move to previous before the new snapshot is taken, so each step sees one
		// consistent pair despite listener writes arriving mid-frame.
		pmx = mx; pmy = my; pml = ml; pmr = mr;
		for(int i=0; i<255; ++i) pchars[i] = chars[i];
		
		mx = nmx; my = nmy; ml = nml; mr = nmr;
		for(int i=0; i<255; ++i) chars[i] = nchars[i];
	}
	
	private void updateShortcutKey()
	{
		if(isPressed(' ')) //Spaceキー
		{
			if(sim.start) stopSim();
			else startSim();
		}
	}
	
	private boolean isPressed(char key)
	{
		// True only in the first step the key is down; holding Space does not toggle repeatedly.
		if(chars[key] && !pchars[key]) return true;
		return false;
	}
	
	private void startSim()
	{
		// Flag and button icon change together so the button always shows the current state.
		sim.start = true;
		timeButton.setIcon(startIcon);
		timeButton.repaint();
	}
	
	private void stopSim()
	{
		sim.start = false;
		timeButton.setIcon(stopIcon);
		timeButton.repaint();
	}
	
	//GUIに渡すマウスデータの作成
	private MouseData makeMouseData()
	{
		MouseData md = new MouseData();
		md.mx = mx; md.my = my; md.pmx = pmx; md.pmy = pmy;
		md.ml = ml; md.mr = mr; md.pml = pml; md.pmr = pmr;
		return md;
	}
	
	//Get World positions
	private float getWorldX(float sx) { return (sx - offX) / scale; }
	private float getWorldY(float sy) { return (sy - offY) / scale; }
	private float getScreenX(float wx) { return wx * scale + offX; }
	private float getScreenY(float wy) { return wy * scale + offY; }
	
	//////////////////////
	// Drawing
	//////////////////////
	private void draw()
	{
		//背景色塗りつぶし(仮設定)
		g2.setColor(new Color(128, 160, 255));
		// The whole frame is redrawn each step: background, then the world at the same camera,
		// tool previews, and the GUI on top.
		g2.fillRect(0, 0, 640, 480);
		
		//物理シーン描画
		renderer.drawScene(sim.w, scale, offX, offY);
		//ツール描画
		g2.setStroke(this.stroke);
		// 16-point text is used for the size labels measured in drawTool.
		g2.setFont(font.deriveFont(16.0f));
		drawTool();
		
		//GUI描画
		gui.drawGUIs(g2);
	}
	
	private void drawTool()
	{
		//各座標の変換
		float mwx = getWorldX(mx), mwy = getWorldY(my);
		float pmlsx = getScreenX(pmlwx), pmlsy = getScreenY(pmlwy);
		
		final Color drawingColor = new Color(255, 255, 255);
		FontMetrics fm = g2.getFontMetrics();
		g2.setColor(drawingColor);
		
		if(ml && focus)
		{
			switch(tool)
			{
			case CIRCLE:
				{
					float x = pmlsx, y = pmlsy; //中心座標
					// The radius is measured in pixels. The label converts it to world units,
					// truncated to two decimals: 123 px at scale 100 reads "1.23m".
					float r = (float)Math.sqrt((mx-pmlsx)*(mx-pmlsx) + (my-pmlsy)*(my-pmlsy));
					drawEllipse(x, y, r, false);
					float ang = (float)Math.atan2(mwy-pmlwy, mwx-pmlwx);
					drawLine(x, y, x + (float)Math.cos(ang)*r, y + (float)Math.sin(ang)*r);
					String s = "" + (int)(r / scale * 100) / 100.0f + "m";
					float wid = fm.stringWidth(s);
					g2.drawString(s, x - wid * 0.5f, y - r - 2);
				}break;
			case BOX:
				{
					// Rectangles need a top-left corner, so the smaller coordinates are used
					// whichever way the drag went.
					float x = Math.min(mx, pmlsx), y = Math.min(my, pmlsy);
					float w = Math.abs(mx - pmlsx), h = Math.abs(my - pmlsy);
					drawRect(x, y, w, h, false);
					String s = "" + (int)(w / scale * 100) / 100.0f + "m";
					g2.drawString(s, x, y - 2);
					s = "" + (int)(h / scale * 100) / 100.0f + "m";
					float wid = fm.stringWidth(s);
					// The height label sits left of the box, its baseline lowered by the ascent so
					// the text top lines up with the box top.
					g2.drawString(s, x - wid - 2, y + fm.getAscent());
				}break;
			case POLYGON:
				{
					// Copies are converted, so the world-space vertices still needed at release
					// stay intact.
					float[] xs = polygonDraw.xs.clone(), ys = polygonDraw.ys.clone();
					int num = polygonDraw.numVertices;
					for(int i=0; i<num; ++i) { xs[i] = getScreenX(xs[i]); ys[i] = getScreenY(ys[i]);}
					drawPolygon(xs, ys, num, false, false);
				}break;
			case DRAG:
				if(pickBody!=null)
				{
					Vector p = pickBody.toWorld(pickLocal);
					// Line from the grab point, at its current world position, to the cursor.
					drawLine(getScreenX(p.x), getScreenY(p.y), mx, my);
				}break;
			}
		}
	}
	
	private void drawRect(float x, float y, float w, float h, boolean fill)
	{
		rect.setFrame(x, y, w, h);
		if(fill) g2.fill(rect); else g2.draw(rect);
	}
	
	private void drawEllipse(float x, float y, float r, boolean fill)
	{
		// The corner at (x+r, y+r) makes a circle of radius r around (x, y).
		ellipse.setFrameFromCenter(x, y, x+r, y+r);
		if(fill) g2.fill(ellipse); else g2.draw(ellipse);
	}
	
	private void drawLine(float x1, float y1, float x2, float y2)
	{
		line.setLine(x1, y1, x2, y2);
		g2.draw(line);
	}
	
	private void drawPolygon(float[] xs, float[] ys, int numVertices, boolean close, boolean fill)
	{
		gp.reset();
		
		for(int i=0; i<numVertices; ++i)
		{
			// The first vertex starts the path; without close the outline stays open, as in the
			// drawing preview.
			if(i==0) gp.moveTo(xs[0], ys[0]);
			else gp.lineTo(xs[i], ys[i]);
		}
		if(close) gp.closePath();
		
		if(fill) g2.fill(gp);
		else g2.draw(gp);
	}
	
	//////////////////////
	// Thread
	//////////////////////
	public void run()
	{
		long ot = System.nanoTime();
		// The target frame time is 1/60 s, about 16.67 ms in nanoseconds. over carries the last
		// oversleep so the next sleep is shortened by it.
		final long tar = 1000000000l / 60;
		long over = 0;
		
		for(;;)
		{
			step();
			long nt = System.nanoTime(), mt = nt - ot, slp = tar - mt - over;
			// When less than 2 ms (2e6 ns) is left, it still sleeps 2 ms so other threads get
			// time, and drops the carried error.
			if(slp < 2e6) //2msより短いとき
			{
				try{ Thread.sleep(2);}catch(InterruptedException e){e.printStackTrace();}
				over = 0;
				ot = System.nanoTime();
			}else
			{
				//sleep時間を短めにする
				try{ Thread.sleep(slp / 1000000);}catch(InterruptedException e){e.printStackTrace();}
				ot = System.nanoTime();
				// Example: 10 ms of work leaves slp ≈ 6.67 ms and sleep(6) is requested. If 6.5 ms
				// actually pass, over ≈ -0.17 ms and the next sleep grows by that.
				over = ot - nt - slp;
			}
		}
	}
	
	//////////////////////
	// Mouse
	//////////////////////
	public void mouseClicked(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
	
	public void mousePressed(MouseEvent e)
	{
		// Only buttons 1 and 3 are tracked; other buttons leave the state unchanged.
		switch(e.getButton())
		{
		case MouseEvent.BUTTON1:
			nml = true; break;
		case MouseEvent.BUTTON3:
			nmr = true; break;
		}
	}
	
	public void mouseReleased(MouseEvent e)
	{
		switch(e.getButton())
		{
		case MouseEvent.BUTTON1:
			nml = false; break;
		case MouseEvent.BUTTON3:
			nmr = false; break;
		}
	}
	
	public void mouseDragged(MouseEvent e)
	{
		// Both drag and move update the position, so it stays current while a button is held.
		nmx = e.getX();
		nmy = e.getY();
	}
	
	public void mouseMoved(MouseEvent e)
	{
		nmx = e.getX();
		nmy = e.getY();
	}
	
	//////////////////////
	// Keyboard
	//////////////////////
	public void keyPressed(KeyEvent e)
	{
		// Non-character keys report CHAR_UNDEFINED (0xFFFF) and, like any char of 255 or more, are
		// ignored, keeping the index inside the arrays.
		if(e.getKeyChar()<255) nchars[e.getKeyChar()] = true;
	}
	
	public void keyReleased(KeyEvent e)
	{
		if(e.getKeyChar()<255) nchars[e.getKeyChar()] = false;
	}
	
	public void keyTyped(KeyEvent e) {}
	
	///////////////////////////////////////////////////////////////////
	// main
	///////////////////////////////////////////////////////////////////
	public static void main(String[] args)
	{
		System.out.println("Program start.");
		//JFrame生成
		JFrame frame = new JFrame("Physics(おためし版)");
		Karacreator applet = new Karacreator();
		// init is called by hand because no browser does it here; its thread starts early, and
		// step skips frames until the image can be created.
		applet.init();
		frame.add(applet);
		// All drawing assumes a 640x480 area, so the size is fixed and pack takes it from the
		// preferred size set in init.
		frame.setResizable(false);
		frame.pack();//Appletのサイズに合わせる
		frame.setLocationRelativeTo(null);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
//EOF
