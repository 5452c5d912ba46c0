import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One window's controls and display. Each panel runs its own UpdateThread.
 */
public class PhotonPanel
    extends JPanel
{
  // used to control experiment
  private final JButton  resetButton;
  private final JButton  pauseButton;
  private final JButton  startButton;
  private final JButton  spawnButton; // spawn new instances of this program
  
  // used to organize gui
  private final JPanel   controlPanel;    // controls reset/pause/start
  private final JPanel   optionsPanel;    // programs options setting wavelength
  private final JPanel   buttonsPanel;    // puts optionsPanel above controlPanel
  private final JPanel   wavelengthPanel; // colour preview, slider and label in titled border
  private final JPanel   checkPanel;      // check boxes to manage which slits are open
  
  private final JPanel   colorPreviewPanel; // shows colour of the wavelength
                                            // changes as slider changes
  
  private final JPanel   speedPanel;        // panel to control how fast pixels spawn
  private final JCheckBox  leftCheck;        // turns on/off left slit and affects drawing
  private final JCheckBox  rightCheck;       // turns on/off right slit and affects drawing
  private final JLabel   wavelengthLabel; // text label next to wavelength slider
  private final JLabel   speedLabel;      // text label next to speed slider
  private final JSlider  wavelengthSlider; // slider to control wavelength
  private final JSlider  speedSlider;      // slider to control number of pixels per screen update
  private final PhotonDisplay photonDisplay;  // displays exercise
  private final UpdateThread  updateThread;   // repeatedly asks the display to update
  
  /**
   * Used for the slider, the display and the label so all three start at the same value.
   */
  private final int DEFAULT_SPEED = 20;
  
  private boolean isPaused;
  
  /**
   * Shared by all windows in the process. The process exits once closedPanels catches up with
   * openPanels.
   */
  private static int openPanels = 0;
  private static int closedPanels = 0;
  
    public PhotonPanel()
    {
        super();
        // Counted here so that GenericWindowListener can tell when the last window has closed.
        ++PhotonPanel.openPanels;
    
        this.isPaused = false;
    
        this.photonDisplay = new PhotonDisplay();
        // UpdateThread starts paused, so nothing is drawn until Start is pressed.
        this.updateThread = new UpdateThread( photonDisplay );
    
        this.resetButton = new JButton( "Reset" );
        this.pauseButton = new JButton( "Pause" );
        this.startButton = new JButton( "Start" );
        this.spawnButton = new JButton( "Spawn another window" );
    
        this.controlPanel = new JPanel();
        this.controlPanel.add( this.resetButton );
        this.controlPanel.add( this.pauseButton );
        this.controlPanel.add( this.startButton );
        this.controlPanel.add( this.spawnButton );
    
        this.leftCheck = new JCheckBox( "Left" );
        this.rightCheck = new JCheckBox( "Right" );
        this.checkPanel = new JPanel();
        this.checkPanel.setBorder( BorderFactory.createTitledBorder( "Open Slits" ) );
        this.checkPanel.add( this.leftCheck );
        this.checkPanel.add( this.rightCheck );
    
        // controls wavelength
        this.wavelengthSlider = new JSlider( 380, 780, 380 );
        this.wavelengthLabel = new JLabel( "380" );
        this.wavelengthPanel = new JPanel();
        this.colorPreviewPanel = new JPanel();
        this.colorPreviewPanel.setPreferredSize( new Dimension( 30, 30 ) );
        this.wavelengthPanel.setBorder( BorderFactory.createTitledBorder( "Wavelength( " + (char)955 + " )" ) );
        this.wavelengthPanel.add( this.colorPreviewPanel );
        this.wavelengthPanel.add( this.wavelengthSlider );
        this.wavelengthPanel.add( this.wavelengthLabel );
    
        // controls number of pixels drawn per screen update
        this.speedSlider = new JSlider( 1, 100, DEFAULT_SPEED );
        this.photonDisplay.setNumPixelsPerFrame( this.DEFAULT_SPEED );
        this.speedLabel = new JLabel( "" + DEFAULT_SPEED );
        this.speedLabel.setPreferredSize( new Dimension( 30, 30 ) );
        this.speedPanel = new JPanel();
        this.speedPanel.setBorder( BorderFactory.createTitledBorder( "Speed" ) );
        this.speedPanel.add( this.speedSlider );
        this.speedPanel.add( this.speedLabel );
    
        this.optionsPanel = new JPanel();
        this.optionsPanel.add( this.checkPanel );
        this.optionsPanel.add( this.wavelengthPanel );
        this.optionsPanel.add( this.speedPanel );
    
        this.buttonsPanel = new JPanel();
        this.buttonsPanel.setLayout( new BorderLayout() );
        this.buttonsPanel.add( this.optionsPanel, BorderLayout.PAGE_START );
        this.buttonsPanel.add( this.controlPanel, BorderLayout.CENTER );
    
        this.setLayout( new BorderLayout() );
        this.add( this.buttonsPanel, BorderLayout.PAGE_END );
        this.add( photonDisplay, BorderLayout.CENTER ); // default area
    
        // Add all the listeners to their watchers = controls
        this.resetButton.addActionListener( new ResetListener() );
        this.pauseButton.addActionListener( new PauseListener() );
        this.startButton.addActionListener( new StartListener() );
        this.spawnButton.addActionListener( new SpawnListener() );
    
        this.leftCheck.addActionListener( new CheckboxListener() );
        this.rightCheck.addActionListener( new CheckboxListener() );
    
        this.wavelengthSlider.addChangeListener( new WavelengthListener() );
        this.speedSlider.addChangeListener( new SpeedListener() );
    
        // initial values
        this.pauseButton.setEnabled( false ); // nothing to pause until the
        // animation is started
        this.leftCheck.setSelected( true );
        // setSelected does not fire ActionListeners, so the display is given the same state
        // directly below.
        this.rightCheck.setSelected( true );
        this.photonDisplay.setLeftSlitOpen( true );
        this.photonDisplay.setRightSlitOpen( true );
    
        // Gives the display its colour and tables for the slider's value before the thread starts.
        this.updateColorPreview();
    
        // Started last, once the display is fully set up. It waits until it is unpaused.
        this.updateThread.start();

    }

    // Makes the colour preview, label and display follow the wavelength slider.
    private void updateColorPreview()
    {
        int value;
        Color color;
    
        value = this.wavelengthSlider.getValue();
        color = WavelengthToColor.convert( value );
        this.colorPreviewPanel.setBackground( color );
        this.wavelengthLabel.setText( Integer.toString( value ) );
        // Rebuilds both probability tables on every change event, including while the slider is
        // dragged.
        this.photonDisplay.setWavelength( value );
    }

    private class SpawnListener
        implements ActionListener
    {
        public void actionPerformed( ActionEvent e )
        {
            openNewFrame();
        }
    }

    private class WavelengthListener
        implements ChangeListener
    {
        public void stateChanged( ChangeEvent e )
        {
            updateColorPreview();
        }
    }

    private class SpeedListener
        implements ChangeListener
    {
        public void stateChanged( ChangeEvent e )
        {
            int val;
      
            val = speedSlider.getValue();
            photonDisplay.setNumPixelsPerFrame( val );
            speedLabel.setText( Integer.toString( val ) );
        }
    }

    private class ResetListener
        implements ActionListener
    {
        public void actionPerformed( ActionEvent e )
        {
            // The thread stays paused after a reset. Only Start resumes it.
            updateThread.setPause( true ); // stop the thread from drawing
            // while the display is being cleared

            photonDisplay.reset();

            // set pauses back to their default states
            pauseButton.setText( "Pause" );
            // Pause is disabled until Start is pressed, and Start unpauses through setPaused. So
            // the flag can read false here while the thread is still held.
            isPaused = false;

            pauseButton.setEnabled( false );
            startButton.setEnabled( true );
        }
    }

    private class PauseListener
        implements ActionListener
    {
        public void actionPerformed( ActionEvent e )
        {
            isPaused = !isPaused;
            setPaused( isPaused );
        }
    }

    private class StartListener
        implements ActionListener
    {
        public void actionPerformed( ActionEvent e )
        {
            setPaused( false );
            pauseButton.setEnabled( true );
            startButton.setEnabled( false );
        }
    }

    /**
     * Keeps the button text, the flag and the thread's state in step.
     */
    private void setPaused( boolean status )
    {
        isPaused = status;
        if( isPaused )
        {
            pauseButton.setText( "Unpause" );
        }
        else
        {
            pauseButton.setText( "Pause" );
        }
        updateThread.setPause( isPaused );
    }

    private class CheckboxListener
        implements ActionListener
    {
        public void actionPerformed( ActionEvent e )
        {
            // Reads both boxes on every event, so either box's listener sets the full state. With
            // both boxes clear, threadUpdate draws nothing.
            photonDisplay.setLeftSlitOpen( leftCheck.isSelected() );
            photonDisplay.setRightSlitOpen( rightCheck.isSelected() );
        }
    }

    /**
     * Counts closings across all windows and exits when every constructed panel has been closed.
     */
    private static class GenericWindowListener extends WindowAdapter
    {
        public void windowClosing(WindowEvent e) {
            // The closed window is only hidden, so its thread is paused to stop it drawing.
            ((PhotonPanel) ((JFrame) e.getWindow()).getContentPane().getComponent( 0 )).updateThread.setPause( true );
            ++PhotonPanel.closedPanels;
            if( PhotonPanel.openPanels == PhotonPanel.closedPanels )
            {
                System.exit( 0 );
            }
        }
    }

    public static void openNewFrame()
    {
        JFrame frame;
    
        // openPanels is read before the new panel increments it, so the first window is titled 1.
        frame = new JFrame( "Photon Experiment Window " + (openPanels + 1) );
        frame.add( new PhotonPanel() );
        frame.addWindowListener( new GenericWindowListener() );
        frame.pack(); // sets optimal size for the frame
        // openPanels has already been incremented here, so the first window sits at (20, 20) and
        // the second at (30, 30).
        frame.setLocation( (1 + openPanels) * 10, (1 + openPanels) * 10 );
    
        frame.setVisible( true );
    }

    public static void main( String[] args )
    {
        openNewFrame();
    }
}
