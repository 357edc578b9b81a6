package com.ag.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A progress screen drawn on a canvas: a background image, a label
 * and a bar that advances on each increment and wraps around when full.
 */
public class GaugeForm extends Canvas {
    /*
     * the height of the actual gauge
     */
    private final int GAUGE_HEIGHT = 5;

    /*        
     * an offset for the gauge horizontally
     */
    private final int OFFSET_X = 10;

    /*
     * the width of the gauge
     */
    int gaugeW;

    /*
     * the current value of the gauge
     */
    private int currentValue = 0;

    /*
     * the text of the gauge
     */
    private static final String GAUGE_LABEL = "En proceso";

    /*
     * the background color of the gauge
     */
    private static final int BACKGROUND_COLOR = 0xf18122;

    /*
     * a reference to the background image
     */
    private static Image bg;

    /**
     * gaugeW is fixed once here, so a later change in canvas size does not resize the bar.
     */
    public GaugeForm() {
        /*
         * make the gauge span the canvas width minus the offsets
         */
        gaugeW = getWidth() - (2 * OFFSET_X);
        try {
            // bg is static, so each new GaugeForm reloads the shared image; if loading fails, bg
            // keeps any image an earlier instance loaded, or stays null.
            bg = Image.createImage("/bg.png");
        } catch (Exception ex) {
            System.out.println("Could not load the background image " + ex);
        }
    }

    public void paint(Graphics g) {
        //use the default font
        Font f = Font.getDefaultFont();
        g.setFont(f);
        //paint the background
        g.setColor(BACKGROUND_COLOR);
        g.fillRect(0, 0, getWidth(), getHeight());
        //draw the background image if exists
        if (bg != null)
            g.drawImage(bg, (getWidth() - bg.getWidth()) / 2, (getHeight() - bg.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        //draw the label above the gauge
        g.setColor(0x000000);
        // The label sits one font height above the space reserved for the bar, leaving a
        // GAUGE_HEIGHT gap above the bar's top edge.
        g.drawString(GAUGE_LABEL, (getWidth() - f.stringWidth(GAUGE_LABEL)) / 2, getHeight() - (OFFSET_X + GAUGE_HEIGHT) - f.getHeight(), Graphics.TOP | Graphics.LEFT);
        //paint the actual gauge fill and border
        g.setColor(0xffffff);
        // The fill width never exceeds gaugeW, because increment() wraps before then.
        g.fillRect(OFFSET_X, getHeight() - (OFFSET_X), currentValue, GAUGE_HEIGHT);
        g.setColor(0x000000);
        g.drawRect(OFFSET_X, getHeight() - (OFFSET_X), gaugeW, GAUGE_HEIGHT);
    }

    /**
     * increment the gauge and then repaint
     */
    public void increment() {
        // Each step is 1/20 of the width. With a 240 px canvas, gaugeW is 220 and the step is 11,
        // so the bar is full after 20 calls and resets on the 21st. If gaugeW is below 20, the
        // step is 0 and the bar never moves.
        currentValue += gaugeW / 20;
        if (currentValue > gaugeW)
            currentValue = 0;
        repaint();
    }
}
