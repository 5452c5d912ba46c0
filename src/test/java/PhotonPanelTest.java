/*
 * These tests drive PhotonPanel windows the way a user would. Windows come from
 * PhotonPanel.openNewFrame, from the spawn button or from an applet host. Components are found by
 * walking the Swing container tree, and buttons and sliders are changed on the Swing thread
 * through invokeAndWait. Drawn photons are counted by painting the PhotonDisplay into an offscreen
 * image and counting non-white pixels, either in total or per column around the display's center.
 * Every opened window is recorded in frames so that closeFrames can reset and dispose it after
 * each test. One test starts a second JVM running main to check how the process ends when windows
 * close.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;

// Drives windows opened by PhotonPanel.openNewFrame as a user would, under Xvfb.
public class PhotonPanelTest
{
    /**
     * Packed ARGB value of white, compared directly with getRGB on a TYPE_INT_RGB image, which
     * reports an opaque alpha.
     */
    private static final int WHITE = Color.white.getRGB();

    private final List<Frame> frames = new ArrayList<>();

    @After
    public void closeFrames() throws Exception
    {
        // Reset pauses each window's thread; dispose sends no windowClosing, so the JVM stays.
        for( Frame frame : frames )
        {
            click( frame, "Reset" );
            SwingUtilities.invokeAndWait( frame::dispose );
        }
    }

    @Test
    public void opensPausedWindowNumberedAndPlacedByItsCount() throws Exception
    {
        // Window n is expected at ((n + 1) * 10, (n + 1) * 10), so window 3 sits at (40, 40).
        JFrame frame = placed( PhotonPanel::openNewFrame );
        Matcher title = Pattern.compile( "Photon Experiment Window (\\d+)" ).matcher( frame.getTitle() );
        assertTrue( frame.getTitle(), title.matches() );
        int n = Integer.parseInt( title.group( 1 ) );
        assertEquals( (n + 1) * 10, frame.getX() );
        assertEquals( (n + 1) * 10, frame.getY() );
        assertEquals( 1, find( frame, PhotonPanel.class ).size() );
        assertFalse( button( frame, "Pause" ).isEnabled() );
        assertTrue( button( frame, "Start" ).isEnabled() );
        // A running update thread would draw during this wait, so a count of 0 shows the window
        // opened paused.
        Thread.sleep( 300 );
        assertEquals( 0, photons( frame ) );
    }

    @Test
    public void startDrawsInSliderColourAndPauseStopsAndResumes() throws Exception
    {
        JFrame frame = open();
        click( frame, "Start" );
        waitForPhotonsAbove( frame, 0 );
        // The wavelength slider is the one whose maximum is 780, and every drawn pixel must be
        // exactly its converted colour.
        assertOnlyColour( frame, WavelengthToColor.convert( slider( frame, 780 ).getValue() ) );

        click( frame, "Pause" );
        assertTrue( button( frame, "Unpause" ).isEnabled() );
        // The short wait lets an update already under way finish before the reference count is
        // taken.
        Thread.sleep( 100 );
        int paused = photons( frame );
        Thread.sleep( 300 );
        assertEquals( paused, photons( frame ) );

        click( frame, "Unpause" );
        assertTrue( button( frame, "Pause" ).isEnabled() );
        waitForPhotonsAbove( frame, paused );
    }

    @Test
    public void resetClearsToWhiteAndLeavesItStopped() throws Exception
    {
        JFrame frame = open();
        click( frame, "Start" );
        waitForPhotonsAbove( frame, 0 );
        click( frame, "Reset" );
        Thread.sleep( 300 );
        assertEquals( 0, photons( frame ) );
        assertFalse( button( frame, "Pause" ).isEnabled() );
        assertTrue( button( frame, "Start" ).isEnabled() );
    }

    @Test
    public void slitBoxesChooseTwoSlitFringesOneSlitPatternOrNothing() throws Exception
    {
        JFrame frame = open();
        // At 380 nm the two-slit table is dark near displacement 29 and bright near 57; the
        // one-slit table is about as bright at both.
        int[] both = drawBands( frame, 26, 54 );
        // Each band covers six displacements, 26 to 31 and 54 to 59, which brackets the dark and
        // bright points named above.
        assertTrue( Arrays.toString( both ), both[1] > 3 * both[0] );

        // Toggling the Right box leaves only the left slit, so both bands must lie within a factor
        // of 1.5 of each other.
        click( frame, "Right" );
        int[] left = drawBands( frame, 26, 54 );
        assertTrue( Arrays.toString( left ), left[1] < 1.5 * left[0] && left[0] < 1.5 * left[1] );

        // Unticking Left and ticking Right again leaves only the right slit open.
        click( frame, "Left" );
        click( frame, "Right" );
        int[] right = drawBands( frame, 26, 54 );
        assertTrue( Arrays.toString( right ), right[1] < 1.5 * right[0] && right[0] < 1.5 * right[1] );

        click( frame, "Right" );
        drawBands( frame, 26, 54 );
        // With both boxes unticked, sixty updates still draw nothing.
        assertEquals( 0, photons( frame ) );
    }

    @Test
    public void wavelengthSliderSetsLabelPreviewColourAndFringeSpacing() throws Exception
    {
        JFrame frame = open();
        // With one slit open the pattern widens too: near 229 it is dark at 380 nm, lit at 780 nm.
        click( frame, "Right" );
        // The bands are 113 to 118 and 226 to 231, taken at the slider's starting wavelength.
        int[] narrow = drawBands( frame, 113, 226 );
        assertTrue( Arrays.toString( narrow ), narrow[0] > 10 * narrow[1] );
        JSlider wavelength = slider( frame, 780 );
        SwingUtilities.invokeAndWait( () -> wavelength.setValue( 780 ) );
        int[] wide = drawBands( frame, 113, 226 );
        assertTrue( Arrays.toString( wide ), wide[0] < 5 * wide[1] );
        // Ticks Right again so that both slits are open for the fringe check below.
        click( frame, "Right" );
        assertTrue( label( frame, "780" ).isShowing() );
        Color red = WavelengthToColor.convert( 780 );
        // The first child of the slider's parent serves as the colour preview.
        assertEquals( red, wavelength.getParent().getComponent( 0 ).getBackground() );

        // Longer waves spread the fringes: near 57 is now dark and near 115 bright.
        int[] bands = drawBands( frame, 54, 113 );
        assertTrue( Arrays.toString( bands ), bands[1] > 3 * bands[0] );
        assertOnlyColour( frame, red );
    }

    @Test
    public void speedSliderSetsLabelAndPhotonsPerUpdate() throws Exception
    {
        JFrame frame = open();
        JSlider speed = slider( frame, 100 );
        PhotonDisplay display = find( frame, PhotonDisplay.class ).get( 0 );
        // The speed slider is the one whose maximum is 100, and its label starts at 20.
        assertTrue( label( frame, "20" ).isShowing() );

        SwingUtilities.invokeAndWait( () -> speed.setValue( 1 ) );
        assertTrue( label( frame, "1" ).isShowing() );
        // The window is paused, so only this direct call draws: one photon at speed 1.
        display.threadUpdate();
        assertEquals( 1, photons( frame ) );

        SwingUtilities.invokeAndWait( () -> speed.setValue( 100 ) );
        assertTrue( label( frame, "100" ).isShowing() );
        display.threadUpdate();
        // The single photon from the speed-1 update is subtracted.
        int drawn = photons( frame ) - 1;
        // Two photons may land on one pixel, rarely.
        assertTrue( "" + drawn, drawn > 90 && drawn <= 100 );
    }

    @Test
    public void spawnOpensNextIndependentWindow() throws Exception
    {
        JFrame first = open();
        JFrame second = placed( () -> button( first, "Spawn another window" ).doClick() );
        // Every spawned window counts, so the last is numbered first's number plus their count.
        int n = Integer.parseInt( first.getTitle().replaceAll( "\\D", "" ) ) + frames.size() - 1;
        assertEquals( "Photon Experiment Window " + n, second.getTitle() );
        assertEquals( (n + 1) * 10, second.getX() );
        assertEquals( (n + 1) * 10, second.getY() );

        click( second, "Start" );
        waitForPhotonsAbove( second, 0 );
        // Drawing in the second window must not touch the first, which stays blank and stopped.
        assertEquals( 0, photons( first ) );
        assertTrue( button( first, "Start" ).isEnabled() );
    }

    @Test
    public void processExitsWithZeroWhenLastWindowCloses() throws Exception
    {
        String java = System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java";
        // Starts the same JVM binary with the same classpath, so the child runs main below; stderr
        // is merged so that failures appear in the assertion messages.
        Process process = new ProcessBuilder( java, "-cp", System.getProperty( "java.class.path" ),
                                              "PhotonPanelTest" ).redirectErrorStream( true ).start();
        assertTrue( process.waitFor( 60, TimeUnit.SECONDS ) );
        String output = new String( process.getInputStream().readAllBytes() );
        assertEquals( output, 0, process.exitValue() );
        assertTrue( output, output.contains( "open after first closed" ) );
        // The second message is printed only if the process outlives its last window by two
        // seconds.
        assertFalse( output, output.contains( "still running" ) );
    }

    // Run in its own JVM by the test above: two windows, closed one at a time.
    public static void main( String[] args ) throws Exception
    {
        PhotonPanelTest test = new PhotonPanelTest();
        JFrame first = test.open();
        // The spawned window is not added to frames, because no cleanup runs in this JVM.
        JFrame second = opened( () -> button( first, "Spawn another window" ).doClick() );
        for( JFrame frame : Arrays.asList( first, second ) )
        {
            SwingUtilities.invokeAndWait(
                () -> frame.dispatchEvent( new WindowEvent( frame, WindowEvent.WINDOW_CLOSING ) ) );
            // Leaves time for the JVM to exit before anything is printed.
            Thread.sleep( 2000 );
            System.out.println( frame == first ? "open after first closed" : "still running" );
        }
    }

    @Test
    public void appletInitPutsWorkingPanelInApplet() throws Exception
    {
        JFrame host = new JFrame();
        // Added to frames so that closeFrames finds Reset inside the applet through find's
        // recursion and disposes the host.
        frames.add( host );
        SwingUtilities.invokeAndWait( () ->
        {
            JApplet applet = new PhotonPanelApplet();
            // Calls init by hand, as a browser would, before the applet is shown inside an
            // ordinary frame.
            applet.init();
            host.add( applet );
            host.pack();
            host.setVisible( true );
        } );
        assertEquals( 1, find( host, PhotonPanel.class ).size() );
        click( host, "Start" );
        waitForPhotonsAbove( host, 0 );
    }

    @Test
    public void appletDescriptorNamesBuiltJarAndAppletClass() throws Exception
    {
        // Relative to the working directory, so the descriptor and jar must already have been
        // built under target.
        File target = new File( "target" ).getAbsoluteFile();
        Element jnlp = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                       .parse( new File( target, "photon-experiment.jnlp" ) ).getDocumentElement();
        Element jar = (Element)jnlp.getElementsByTagName( "jar" ).item( 0 );
        // The jar's href is resolved against the codebase, so either attribute may carry the path.
        URL url = new URL( new URL( jnlp.getAttribute( "codebase" ) ), jar.getAttribute( "href" ) );
        assertEquals( new File( target, "photon-experiment.jar" ).toURI().toURL(), url );
        Element applet = (Element)jnlp.getElementsByTagName( "applet-desc" ).item( 0 );
        assertEquals( PhotonPanelApplet.class.getName(), applet.getAttribute( "main-class" ) );
    }

    // Opens a window as main does.
    private JFrame open() throws Exception
    {
        // No retry on position, so this helper is used wherever placement is not checked.
        JFrame frame = opened( PhotonPanel::openNewFrame );
        frames.add( frame );
        return frame;
    }

    // Without a window manager the X server now and then leaves a new window at (0, 0), whatever
    // place it was given; then the action is run again, at most three times in all.
    private JFrame placed( Runnable action ) throws Exception
    {
        JFrame frame = null;
        // Only the x coordinate is checked; the loop stops after the third attempt or the first
        // window with a non-zero x.
        for( int i = 0; i < 3 && (frame == null || frame.getX() == 0); i++ )
        {
            frame = opened( action );
            frames.add( frame );
        }
        return frame;
    }

    // Runs action on the Swing thread and returns the one window it opened.
    private static JFrame opened( Runnable action ) throws Exception
    {
        // Only windows absent from this snapshot count, so earlier windows, shown or not, are
        // ignored.
        List<Frame> before = Arrays.asList( Frame.getFrames() );
        SwingUtilities.invokeAndWait( action );
        // The X server's first report of a new window's place may read (0, 0) for a moment.
        Thread.sleep( 300 );
        // The empty task waits until events queued during the sleep have run.
        SwingUtilities.invokeAndWait( () -> { } );
        List<Frame> after = new ArrayList<>( Arrays.asList( Frame.getFrames() ) );
        after.removeAll( before );
        // Fails if the action opened no window or opened more than one.
        assertEquals( 1, after.size() );
        return (JFrame)after.get( 0 );
    }

    /**
     * Searches depth-first, listing parents before their children and leaving out the starting
     * container itself.
     */
    private static <T extends Component> List<T> find( Container container, Class<T> type )
    {
        List<T> found = new ArrayList<>();
        for( Component component : container.getComponents() )
        {
            if( type.isInstance( component ) )
            {
                found.add( type.cast( component ) );
            }
            if( component instanceof Container )
            {
                found.addAll( find( (Container)component, type ) );
            }
        }
        return found;
    }

    private static AbstractButton button( Container container, String text )
    {
        // The first match in tree order is returned; if no component matches, get throws and the
        // test fails.
        return find( container, AbstractButton.class ).stream()
               .filter( b -> b.getText().equals( text ) ).findFirst().get();
    }

    private static JLabel label( Container container, String text )
    {
        return find( container, JLabel.class ).stream()
               .filter( l -> l.getText().equals( text ) ).findFirst().get();
    }

    private static JSlider slider( Container container, int maximum )
    {
        return find( container, JSlider.class ).stream()
               .filter( s -> s.getMaximum() == maximum ).findFirst().get();
    }

    private static void click( Container container, String text ) throws Exception
    {
        // doClick fires the listeners on the Swing thread before invokeAndWait returns.
        SwingUtilities.invokeAndWait( () -> button( container, text ).doClick() );
    }

    // What the display shows when painted: its buffer of drawn photons.
    private static BufferedImage shot( Container container ) throws Exception
    {
        PhotonDisplay display = find( container, PhotonDisplay.class ).get( 0 );
        BufferedImage image = new BufferedImage( display.getWidth(), display.getHeight(), BufferedImage.TYPE_INT_RGB );
        SwingUtilities.invokeAndWait( () ->
        {
            Graphics g = image.getGraphics();
            // Painting straight into an image avoids reading the screen, so the check does not
            // depend on the window being visible or on top.
            display.paint( g );
            g.dispose();
        } );
        return image;
    }

    private static int[] nonWhiteColumns( Container container ) throws Exception
    {
        BufferedImage image = shot( container );
        int[] columns = new int[image.getWidth()];
        for( int x = 0; x < image.getWidth(); x++ )
        {
            for( int y = 0; y < image.getHeight(); y++ )
            {
                // columns[x] ends up as the number of non-white pixels in column x.
                columns[x] += image.getRGB( x, y ) == WHITE ? 0 : 1;
            }
        }
        return columns;
    }

    private static int photons( Container container ) throws Exception
    {
        // Counts lit pixels, so two photons landing on one pixel count as one.
        return Arrays.stream( nonWhiteColumns( container ) ).sum();
    }

    private static void waitForPhotonsAbove( Container container, int count ) throws Exception
    {
        // Polls every 100 ms up to 50 times, about five seconds, before the final assertion.
        for( int i = 0; i < 50 && photons( container ) <= count; i++ )
        {
            Thread.sleep( 100 );
        }
        assertTrue( photons( container ) > count );
    }

    private static void assertOnlyColour( Container container, Color color ) throws Exception
    {
        BufferedImage image = shot( container );
        int[] pixels = image.getRGB( 0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth() );
        // Any anti-aliased or blended pixel would fail this check.
        assertTrue( Arrays.stream( pixels ).allMatch( rgb -> rgb == WHITE || rgb == color.getRGB() ) );
    }

    // Clears the display, draws 6000 photons as the update thread would, and returns the photons
    // in the six displacements from each start, on both sides of the center.
    private static int[] drawBands( Container container, int... starts ) throws Exception
    {
        PhotonDisplay display = find( container, PhotonDisplay.class ).get( 0 );
        // Reset clears the buffer and pauses the update thread, so only the calls below draw.
        click( container, "Reset" );
        // At speed 100, each threadUpdate draws 100 photons.
        SwingUtilities.invokeAndWait( () -> slider( container, 100 ).setValue( 100 ) );
        for( int i = 0; i < 60; i++ )
        {
            display.threadUpdate();
        }
        int[] columns = nonWhiteColumns( container );
        // With center c, a start of 26 sums columns c-31 to c-26 and c+26 to c+31; the display
        // must be wider than twice the largest start plus 6, or the indexes run out of the array.
        int center = columns.length / 2;
        int[] bands = new int[starts.length];
        for( int b = 0; b < starts.length; b++ )
        {
            for( int d = starts[b]; d < starts[b] + 6; d++ )
            {
                bands[b] += columns[center - d] + columns[center + d];
            }
        }
        return bands;
    }
}
