/*
 * Plays a credits animation in a modal dialog. A background thread walks a list of comma-separated
 * groups, adding floating texts one at a time and requesting repaints. paint draws a fixed scene
 * of sky, ground, title and chip, advances each text's springs and drops expired texts. The thread
 * and paint share floatingTexts under its own lock. Next builds and starts the panel, blocks while
 * the dialog shows, then stops the thread; mouse presses skip the current wait.
 */
package com.torrazo.sopceditor.tools.help;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ConfigVectors extends JPanel implements MouseListener, Runnable {
	/**
	 * run loops only while it is the thread stored here; stop clears it, so the loop ends after
	 * its current sleep.
	 */
	private volatile Thread animationThread;

	private ConfigVectors() {

	}
	private long frameNumber = 0;
	private int millisecondsPerFrame = 33; //milliseconds

	private FloatingText template;
	Font titleFont, textFont;

	public void init()
	{
		template = new FloatingText();

		template.x = new SpringyVar();
		template.x.value = 0;
		template.x.target = 100;
		template.y = new SpringyVar();
		template.y.value = 0;
		template.y.target = 100;
		template.theta = new SpringyVar();
		template.theta.value = 0;
		template.theta.target = 8;
		template.text = "";

		titleFont = new Font("arial", Font.PLAIN, 24);
		textFont = new Font("courier", Font.BOLD, 24);

		addMouseListener(this);
	}

	/**
	 * Bumped on every paint; its low bits decide which pins are lit, so the pins count up in
	 * binary.
	 */
	int blinkBits = 0;

	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		        RenderingHints.VALUE_ANTIALIAS_ON);

		int w = getWidth();
		int h = getHeight();

		int chipWidth = 300;
		int chipHeight = 10;
		int chipBackHeight = 35;
		int chipTopWidth = 160;
		int chipBottom = h-24;

		// For a panel 372 pixels high, chipBottom is 348 and the horizon 295, splitting the sky
		// gradient above from the ground gradient below.
		int horizon = chipBottom - 53;

		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);

		Paint op = g2.getPaint();
		GradientPaint gp = new GradientPaint(0, horizon, Color.DARK_GRAY, 0, h, Color.GRAY);
		Shape sh = new Rectangle2D.Float(0, horizon, w, h-horizon);
		g2.setPaint(gp);
		g2.fill(sh);

		Color ltBlue = new Color(0.5f, 0.45f, 0.9f);
		gp = new GradientPaint(0, 0, Color.DARK_GRAY, 0, horizon, ltBlue);
		sh = new Rectangle2D.Float(0, 0, w, horizon);
		g2.setPaint(gp);
		g2.fill(sh);


		g2.setPaint(op);

		int x = 30;
		int y = 45;
		String title = "SOPC Builder 8.0";

		g.setFont(titleFont);

		g.setColor(Color.WHITE);
		g.drawString(title, x, y);

		x--; y--;
		g.setColor(Color.LIGHT_GRAY);
		g.drawString(title, x, y);

		int cx = getWidth()/2;
		// A trapezoid: 300 wide at the base, with straight 10-pixel sides, narrowing to 160 wide
		// at 35 pixels above the base.
		Polygon chip = new Polygon();
		chip.addPoint(cx-chipWidth/2, chipBottom);
		chip.addPoint(cx+chipWidth/2, chipBottom);
		chip.addPoint(cx+chipWidth/2, chipBottom-chipHeight);
		chip.addPoint(cx+chipTopWidth/2, chipBottom-chipBackHeight);
		chip.addPoint(cx-chipTopWidth/2, chipBottom-chipBackHeight);
		chip.addPoint(cx-chipWidth/2, chipBottom-chipHeight);

		g.setColor(Color.BLACK);
		g2.fill(chip);

		blinkBits++;
		int bit = 0;
		// x runs 0, 7, ... 140, so 21 pin pairs use bits 0 to 20; at x = 0 both lines fall on the
		// centre.
		for (x = 0; x < chipWidth/2 - 5; x += 7) {
			if ((blinkBits & (1L << bit++)) != 0) {
				g2.setColor(Color.GRAY);
			} else {
				g2.setColor(Color.BLACK);
			}
			g2.drawLine(cx + x, chipBottom, cx+x, chipBottom + 6);
			g2.drawLine(cx - x, chipBottom, cx-x, chipBottom + 6);
		}

        g2.setColor(Color.BLACK);
		// Clipping above the chip's sides hides rising text until it clears that line.
		g2.setClip(0,0,w, chipBottom-chipHeight);
		g.setFont(textFont);
		// Finished texts are removed after the loop, since removing during the for-each would
		// throw ConcurrentModificationException.
		List<FloatingText> doneTexts = new ArrayList<FloatingText>();
		synchronized (floatingTexts) {
			for (FloatingText o : floatingTexts) {
				// The springs advance here, once per paint, so the motion speed follows the
				// repaint rate rather than the run loop.
				o.tick();
				o.draw(g2);
				if (o.ttl == 0) {
					doneTexts.add(o);
				}
			}
			for (FloatingText done : doneTexts) {
				floatingTexts.remove(done);
			}
		}
	}

	public void start() {
		animationThread = new Thread(this);
		animationThread.start();

	}

	public void stop() {
		animationThread = null;
	}

	// A value that springs toward its target with damping.
	private class SpringyVar {
		public double value = 0.0;
		public double vel = 0.0;
		public double target = 0.0;
		public double kk = 0.002 + Math.random()*0.002;
		public double f = 0.9 + Math.random() * 0.006;

		/**
		 * Example: with value 0, target 100, vel 0, kk 0.003 and f 0.9, the first tick leaves
		 * value at 0 and sets vel to 0.27, and the next tick moves value to 0.27. An f below 1
		 * damps the oscillation.
		 */
		public double tick() {
			this.value += this.vel;
			this.vel += this.kk * (this.target - this.value);
			this.vel *= this.f;
			return this.value;
		}

	}

	private class FloatingText {
		public SpringyVar x = new SpringyVar();
		public SpringyVar y = new SpringyVar();
		public SpringyVar theta = new SpringyVar();

		public int ttl = -1;

		String text = "x";

		public void tick() {
			x.tick();
			y.tick();
			theta.tick();
			if (this.ttl > 0) {
				this.ttl--;
			}
		}

		public void draw(Graphics2D g2) {
			AffineTransform tt = g2.getTransform();
			// Rotating about the text's own anchor and restoring the saved transform keeps each
			// text's rotation from affecting the others.
			g2.rotate(theta.value, x.value, y.value);
			g2.drawString(this.text, (float)this.x.value, (float)this.y.value);
			g2.setTransform(tt);
		}
	}


	public static void main(String[] argv) {
		Next(null);
	}

	/**
	 * Shows the credits animation in a modal dialog.
	 */
	public static void Next(JFrame owner) {
		JDialog dialog = new JDialog(owner, true);
		ConfigVectors panel = new ConfigVectors();
		panel.init();
		dialog.getContentPane().add(panel);
		panel.init();
		panel.start();
		dialog.setSize(600, 400);
		ConfigVectors.centerDialog(owner, dialog);
		// The dialog is modal, so this blocks until it is closed; only then is the thread stopped.
		dialog.setVisible(true);
		panel.stop();
		dialog.dispose();
	}


	public static void centerDialog(JFrame owner, JDialog dialog) {
		if (owner == null){ return; }

		Dimension ownersize = owner.getSize();
		Rectangle dialogsize = dialog.getBounds();

		// For an owner of 1000x800 and a dialog of 600x400, the offset from the owner's corner is
		// (200, 200). A dialog larger than its owner is clamped to that corner.
		dialogsize.x = owner.getX() + Math.max(0,(ownersize.width - dialogsize.width)/2);
		dialogsize.y = owner.getY() + Math.max(0,(ownersize.height - dialogsize.height)/2);

		dialog.setBounds(dialogsize);
	}

	public void mouseClicked(MouseEvent e) {
		// Zeroing the countdown makes run emit the next item on its next frame, skipping the
		// current wait.
		countDown = 0;
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		countDown = 0;
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Each entry is split on commas into a heading followed by lines. Entries made only of blanks
	 * and commas add invisible items, which stretches the pause between groups.
	 */
	public String[] theList = {
			" , , ,",
			"Application,Paul Ashford",
			"Based On An Original Idea By,Dana Whitlow,Lena Marsh,Ross Keeling,Nora Quill",
			"CA Team,Hugh Denholm,Marco Tessel,Lena Marsh,Paul Ashford,Owen Carrick,Gil Hathaway",
			"IEntity Team,Sam Pelton,Ian Rowley,Tom Fenwick,Ravi Menon,Luke-Peter Haines,and the gang",
			"MegaWizard Team,Neil Darby,Sam Pelton",
			"Components Team,Adam Lin,Wei Ming Tan,Kevin Lau,Boon Hock Lim,Chee Keong Goh",
			"And many others",
			"And everyone else,at the,mighty,Sample,Works",
			" , , , ",
			" , , , , "
	};
	public int listIndex = 0;

	private int countDown = 1;
	private List<String> curListEntry = new ArrayList<String>();
	private int curListEntryIndex;

	List<FloatingText> floatingTexts = new ArrayList<FloatingText>();

	public void run() {
		while (Thread.currentThread() == animationThread) {
			synchronized(floatingTexts) {
				repaint();

				frameNumber++;
				countDown--;
				if (countDown <= 0) {
					// When the previous group is used up, its texts are flung 5000 pixels in a
					// random direction, with springs five times slacker and 200 paints to live.
					// Then the next entry is loaded.
					if (curListEntry.size() == 0) {
						// move old floaty bits
						for (FloatingText o : floatingTexts)
						{
							double dir = Math.random() * 2.0 * Math.PI;
							double r = 5000;
							o.x.target = o.x.value + Math.cos(dir) * r;
							o.y.target = o.y.value + Math.sin(dir) * r;
							o.theta.target = Math.random()*200-100;
							o.x.kk = (0.002 + Math.random()*0.002)/5.0;
							o.y.kk = (0.002 + Math.random()*0.002)/5.0;
							o.theta.kk = (0.002 + Math.random()*0.002)/5.0;
							o.ttl = 200;
						}
						// add new floaty bits
						String someFolk = theList[listIndex];
						// Wraps to the first entry, so the credits repeat until the dialog closes.
						listIndex = (listIndex + 1) % theList.length;

						String someFolks[] = someFolk.split(",");
						for (String aFolk : someFolks)
						{
							curListEntry.add(aFolk);
						}
						curListEntryIndex = 0;
					}
					String aFolk = (curListEntry.get(0));
					curListEntry.remove(0);
					int w = getWidth();
					int h = getHeight();
					// For a 600 by 372 panel, lines sit at x 200 (185 for the heading) and at y of
					// about 106, 128, 150 and so on.
					int x = (w) / 3;
					if (curListEntryIndex == 0) {
						x -= 15;
					}
					float y = (h)/3.5f + curListEntryIndex*22;
					FloatingText o = new FloatingText();
					// Each text starts at bottom centre, turned a quarter turn, and springs
					// upright into place.
					o.x.value = (w/2);
					o.x.target = (x);
					o.y.value = (h);
					o.y.target = (y);
					o.theta.value = (Math.PI/2);
					o.theta.target = (0);
					o.text = (aFolk);

					floatingTexts.add(o);

					countDown = 15;
					curListEntryIndex++;

					if (curListEntry.size() == 0) {
						// long pause before next slew of names.
						countDown =  150+ 25 * curListEntryIndex;
					}

				}
			}
			// Sleeping outside the lock lets paint() take it between frames.
			try {
				Thread.sleep(millisecondsPerFrame);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
