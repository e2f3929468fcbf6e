/*
 * Drives the whole program through its own main() and checks it by what it shows and holds.
 * start() runs main with standard output captured, takes the newest frame and its first content
 * component as the program, and waits for it to start drawing. Tests then send synthetic mouse and
 * key events straight to that component, read private fields of Karacreator by reflection, and
 * sample pixels by painting into a 640 x 480 image. All screen positions assume the starting view,
 * which drawBox shows is 100 pixels per metre with the origin at pixel (320, 240).
 */
package kara.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kara.gui.GLookAndFeel;
import kara.physics.Body;
import kara.physics.BoxShape;
import kara.physics.CircleShape;
import kara.physics.ConcavePolygonShape;
import kara.physics.Joint;
import kara.physics.PhysWorld;
import kara.physics.Vector;

//main()で起動したプログラムを、マウスとキーのイベントで操作する (Xvfbなどのディスプレイが必要)
public class KaracreatorTest {
	/**
	 * The colour painted wherever nothing is drawn, e.g. at (320, 150) just after start.
	 */
	private static final Color BACKGROUND = new Color(128, 160, 255);
	private Karacreator applet;
	private JFrame frame;
	/**
	 * Everything main() printed while it started, searched for its "Succeed." lines.
	 */
	private String console;

	@Before
	public void start() throws Exception {
		// System.out is swapped only around main() and restored at once, so the capture holds
		// start-up output only.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		Karacreator.main(new String[0]);
		System.setOut(out);
		console = buffer.toString("UTF-8");
		// The newest frame is assumed to be the one main() has just opened.
		Frame[] frames = Frame.getFrames();
		frame = (JFrame)frames[frames.length - 1];
		applet = (Karacreator)frame.getContentPane().getComponent(0);
		Thread.sleep(500);
	}

	@After
	public void close() throws Exception {
		frame.dispose();
		//描画をやめさせる(createImageがnullを返すので、スレッドは何もしなくなる)
		Field img = Karacreator.class.getDeclaredField("img");
		img.setAccessible(true);
		img.set(applet, null);
	}

	/**
	 * Reads a private field of the program by name; a renamed field fails here with
	 * NoSuchFieldException.
	 */
	private Object field(String name) throws Exception {
		Field f = Karacreator.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(applet);
	}

	private SimulationManager sim() throws Exception {
		return (SimulationManager)field("sim");
	}

	/**
	 * Relies on a newly drawn body being the last one the world returns.
	 */
	private Body lastBody() throws Exception {
		Body[] bodies = sim().w.getBodies();
		return bodies[bodies.length - 1];
	}

	//ボックスツールで中心(0.3, -1.15), 1m x 0.5mの箱を描く
	private Body drawBox() throws Exception {
		tool(4);
		// At 100 pixels per metre with the origin at pixel (320, 240), corners (300, 100) and
		// (400, 150) give centre x (350 - 320) / 100 = 0.3, y (125 - 240) / 100 = -1.15, and a 1 x
		// 0.5 size.
		drag(300, 100, 400, 150, MouseEvent.BUTTON1);
		return lastBody();
	}

	private void mouse(int id, int x, int y, int button) throws InterruptedException {
		// The sleep after each event gives the program's drawing thread time to react before the
		// next one.
		applet.dispatchEvent(new MouseEvent(applet, id, System.currentTimeMillis(), 0, x, y, 1, false, button));
		Thread.sleep(60);
	}

	private void press(int x, int y, int button) throws InterruptedException {
		// A move comes first so the program knows the pointer position before the press.
		mouse(MouseEvent.MOUSE_MOVED, x, y, MouseEvent.NOBUTTON);
		mouse(MouseEvent.MOUSE_PRESSED, x, y, button);
	}

	private void drag(int x1, int y1, int x2, int y2, int button) throws InterruptedException {
		press(x1, y1, button);
		// Four steps with integer division: 300,100 to 400,150 passes 325,112, 350,125, 375,137
		// and ends at 400,150.
		for (int i = 1; i <= 4; i++) mouse(MouseEvent.MOUSE_DRAGGED, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, button);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2, button);
	}

	private void click(int x, int y) throws InterruptedException {
		drag(x, y, x, y, MouseEvent.BUTTON1);
	}

	//ツールバーのk番目(0:移動 1:回転 2:ドラッグ 3:サークル 4:ボックス 5:ポリゴン 6:ヒンジ)
	private void tool(int k) throws InterruptedException {
		// Buttons sit 40 pixels apart from y 90, so the box tool (k = 4) is clicked at (22, 250).
		click(22, 90 + 40 * k);
	}

	private void space() throws InterruptedException {
		// A press and a release, each followed by a pause, like a real key stroke.
		applet.dispatchEvent(new KeyEvent(applet, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' '));
		Thread.sleep(60);
		applet.dispatchEvent(new KeyEvent(applet, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' '));
		Thread.sleep(60);
	}

	//描いた色: 描いている途中のフレームを避けて、何度か見て一番多い色
	private Color pixel(int x, int y) throws Exception {
		BufferedImage shot = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Map<Integer, Integer> seen = new HashMap<Integer, Integer>();
		int best = 0;
		for (int i = 0; i < 9; i++) {
			applet.paint(shot.getGraphics());
			int rgb = shot.getRGB(x, y);
			seen.put(rgb, seen.containsKey(rgb) ? seen.get(rgb) + 1 : 1);
			// best starts at 0, which is not yet a key, so the first sample sets it; later a
			// colour must be seen strictly more often to replace it, so ties keep the earlier
			// colour.
			if (!seen.containsKey(best) || seen.get(rgb) > seen.get(best)) best = rgb;
			Thread.sleep(15);
		}
		return new Color(best);
	}

	@Test
	public void startsAndDrawsItsFirstFrame() throws Exception {
		assertEquals("Physics(おためし版)", frame.getTitle());
		// With limit -1, split keeps trailing empty pieces, so the piece count minus one is the
		// exact number of matches: "a Succeed. b Succeed." gives 3 pieces, 2 matches.
		assertEquals(13, console.split("Succeed\\.", -1).length - 1);
		assertEquals(BACKGROUND, pixel(320, 150));
		assertEquals(GLookAndFeel.FILL, pixel(600, 13));
		assertNotEquals(BACKGROUND, pixel(320, 400));
	}

	@Test
	public void toolButtonsAreOneGroupAndShowTooltips() throws Exception {
		tool(4);
		assertEquals(Tool.BOX, field("tool"));
		tool(3);
		mouse(MouseEvent.MOUSE_MOVED, 320, 150, MouseEvent.NOBUTTON);
		assertEquals(Tool.CIRCLE, field("tool"));
		// Once circle is chosen, the box button (y 260) looks like the unselected move button (y
		// 100), while the circle button (y 220) differs.
		assertEquals(pixel(10, 100), pixel(10, 260));
		assertNotEquals(pixel(10, 100), pixel(10, 220));
		assertEquals(BACKGROUND, pixel(60, 74));
		// Hovering the start button for a second must show a tooltip covering (60, 74); moving
		// away must hide it again.
		mouse(MouseEvent.MOUSE_MOVED, 28, 46, MouseEvent.NOBUTTON);
		Thread.sleep(1000);
		assertNotEquals(BACKGROUND, pixel(60, 74));
		mouse(MouseEvent.MOUSE_MOVED, 320, 150, MouseEvent.NOBUTTON);
		Thread.sleep(500);
		assertEquals(BACKGROUND, pixel(60, 74));
	}

	@Test
	public void circleToolDrawsACircleTurnedToTheDrag() throws Exception {
		tool(3);
		// A 50 pixel drag straight down from (320, 150) gives radius 0.5, centre y (150 - 240) /
		// 100 = -0.9 and the downward angle pi/2, since y grows downwards.
		drag(320, 150, 320, 200, MouseEvent.BUTTON1);
		CircleShape circle = (CircleShape)lastBody().getShapes()[0];
		assertEquals(0.5f, circle.getRadius(), 0.001f);
		assertEquals(-0.9f, circle.getPosition().y, 0.001f);
		assertEquals(Math.PI / 2, circle.getAngle(), 0.001f);
	}

	@Test
	public void boxToolDrawsABoxCornerToCorner() throws Exception {
		BoxShape box = (BoxShape)drawBox().getShapes()[0];
		assertEquals(1, box.getWidth(), 0.001f);
		assertEquals(0.5f, box.getHeight(), 0.001f);
		assertEquals(0.3f, box.getPosition().x, 0.001f);
		assertEquals(-1.15f, box.getPosition().y, 0.001f);
	}

	@Test
	public void polygonToolAddsTheFreeHandOutline() throws Exception {
		tool(5);
		press(200, 100, MouseEvent.BUTTON1);
		int[] path = {300, 100, 300, 200, 250, 150, 200, 200};
		// Five points in all; (300, 200) maps to y -0.4 and (250, 150) to x -0.7.
		for (int i = 0; i < path.length; i += 2) mouse(MouseEvent.MOUSE_DRAGGED, path[i], path[i + 1], MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, 200, 200, MouseEvent.BUTTON1);
		Vector[] outline = ((ConcavePolygonShape)lastBody().getShapes()[0]).getVertices();
		assertEquals(5, outline.length);
		assertEquals(-0.4f, outline[2].y, 0.001f);
		assertEquals(-0.7f, outline[3].x, 0.001f);
	}

	@Test
	public void tooSmallShapesAddNothing() throws Exception {
		int bodies = sim().w.getBodies().length;
		for (int k = 3; k <= 5; k++) {
			tool(k);
			// A click with no drag gives a zero-size circle, box or outline, none of which may
			// become a body.
			click(300, 150);
		}
		assertEquals(bodies, sim().w.getBodies().length);
	}

	@Test
	public void timeStartsAndStopsWithSpaceAndItsButton() throws Exception {
		Body box = drawBox();
		space();
		assertTrue(sim().start);
		Thread.sleep(1500);
		// After 1.5 s of running, the box has fallen from -1.15 to rest with its centre at y 1.
		assertEquals(1, box.getPosition().y, 0.01f);
		click(28, 46);
		assertTrue(!sim().start);
	}

	@Test
	public void gravityButtonTurnsGravityOffAndOn() throws Exception {
		Body box = drawBox();
		// The first click turns gravity off, so with time running the box keeps y -1.15; the
		// second turns it back on and the box moves down.
		click(154, 46);
		space();
		Thread.sleep(300);
		assertEquals(-1.15f, box.getPosition().y, 0.001f);
		click(154, 46);
		Thread.sleep(300);
		assertTrue(box.getPosition().y > -1.1f);
	}

	@Test
	public void zoomButtonsZoomAboutTheCentreWhileHeld() throws Exception {
		press(74, 46, MouseEvent.BUTTON1);
		Thread.sleep(300);
		mouse(MouseEvent.MOUSE_RELEASED, 74, 46, MouseEvent.BUTTON1);
		// A 0.3 s hold on the zoom-in button must raise the scale above 110 from its starting 100
		// while offX stays at 320, the centre of the 640-pixel-wide view.
		float scale = (Float)field("scale");
		assertTrue(scale > 110);
		assertEquals(320, (Float)field("offX"), 0.01f);
		press(114, 46, MouseEvent.BUTTON1);
		Thread.sleep(300);
		mouse(MouseEvent.MOUSE_RELEASED, 114, 46, MouseEvent.BUTTON1);
		assertTrue((Float)field("scale") < scale - 10);
	}

	@Test
	public void rightDragPansTheView() throws Exception {
		// The right drag moves by (-100, -50) pixels, so the offsets go from 320 and 240 to 220
		// and 190.
		drag(400, 300, 300, 250, MouseEvent.BUTTON3);
		assertEquals(220, (Float)field("offX"), 0.01f);
		assertEquals(190, (Float)field("offY"), 0.01f);
	}

	@Test
	public void moveToolMovesTheBodyUnderTheMouse() throws Exception {
		Body box = drawBox();
		tool(0);
		// A drag of (100, 50) pixels is 1 m and 0.5 m, so the centre goes from (0.3, -1.15) to
		// (1.3, -0.65).
		drag(310, 110, 410, 160, MouseEvent.BUTTON1);
		assertEquals(1.3f, box.getPosition().x, 0.001f);
		assertEquals(-0.65f, box.getPosition().y, 0.001f);
	}

	@Test
	public void rotateToolTurnsTheBodyAboutItsCentre() throws Exception {
		Body box = drawBox();
		tool(1);
		// Around the centre (350, 125) the pointer goes from (40, 0) to (0, 40) pixels, a quarter
		// turn with y downwards, while the centre does not move.
		drag(390, 125, 350, 165, MouseEvent.BUTTON1);
		assertEquals(Math.PI / 2, box.getAngle(), 0.001f);
		assertEquals(0.3f, box.getPosition().x, 0.001f);
	}

	@Test
	public void dragToolPullsTheBodyWhileTimeRuns() throws Exception {
		Body box = drawBox();
		tool(2);
		space();
		// The press is near the right end of the box (x 300 to 400), so pulling up to y 0 lifts it
		// and also turns it.
		press(390, 140, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_DRAGGED, 390, 0, MouseEvent.BUTTON1);
		Thread.sleep(1000);
		assertTrue(box.getPosition().y < -1.6f);
		assertTrue(Math.abs(box.getAngle()) > 0.1f);
	}

	@Test
	public void hingeToolPinsTheBodyAtTheClick() throws Exception {
		drawBox();
		tool(6);
		// (310, 125) maps to (-0.1, -1.15), and the joint is drawn there in white.
		click(310, 125);
		PhysWorld world = sim().w;
		Joint[] joints = world.getJoints();
		assertEquals(1, joints.length);
		assertEquals(-0.1f, joints[0].getPosition().x, 0.001f);
		assertEquals(-1.15f, joints[0].getPosition().y, 0.001f);
		assertEquals(Color.WHITE, pixel(310, 125));
	}

	@Test
	public void menuButtonOpensAWindowThatMovesAndCloses() throws Exception {
		click(35, 13);
		Thread.sleep(300);
		assertEquals(GLookAndFeel.FILL, pixel(300, 200));
		// Dragging the window's top bar far past the bottom-right corner must leave it still
		// covering (630, 470).
		drag(200, 72, 700, 600, MouseEvent.BUTTON1);
		Thread.sleep(300);
		assertEquals(GLookAndFeel.FILL, pixel(630, 470));
		// After the move, this click closes the window, and the view behind it shows again.
		click(618, 252);
		Thread.sleep(500);
		assertEquals(BACKGROUND, pixel(630, 300));
	}
}
