/*
 * These tests check WavelengthToColor.convert at samples from each band and at 379 and 781, which
 * give black. They also check that main prints one row per whole wavelength, formatted with
 * Color's toString. The printed helper swaps System.out for a buffer so that any class's main can
 * be captured, and PhotonProbabilityTest uses it too.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class WavelengthToColorTest
{
    @Test
    public void mainPrintsOneRowPerWavelength()
    {
        String[] rows = printed( WavelengthToColor::main ).trim().split( "\\R" );
        // 380 to 780 inclusive is 401 wavelengths.
        assertEquals( 401, rows.length );
        for( int i = 0; i < rows.length; i++ )
        {
            assertEquals( "Wavelength " + (380 + i) + " = RGB " + WavelengthToColor.convert( 380 + i ), rows[i] );
        }
    }

    @Test
    public void convertGivesEachBandsColourAndBlackOutside()
    {
        assertEquals( Color.black, WavelengthToColor.convert( 379 ) );
        assertEquals( new Color( 97, 0, 97 ), WavelengthToColor.convert( 380 ) );
        assertEquals( new Color( 126, 0, 219 ), WavelengthToColor.convert( 410 ) );
        assertEquals( new Color( 0, 146, 255 ), WavelengthToColor.convert( 465 ) );
        assertEquals( new Color( 0, 255, 146 ), WavelengthToColor.convert( 500 ) );
        assertEquals( new Color( 146, 255, 0 ), WavelengthToColor.convert( 545 ) );
        assertEquals( new Color( 255, 123, 0 ), WavelengthToColor.convert( 619 ) );
        assertEquals( new Color( 255, 0, 0 ), WavelengthToColor.convert( 680 ) );
        assertEquals( new Color( 181, 0, 0 ), WavelengthToColor.convert( 740 ) );
        assertEquals( new Color( 97, 0, 0 ), WavelengthToColor.convert( 780 ) );
        assertEquals( Color.black, WavelengthToColor.convert( 781 ) );
    }

    /**
     * Lets a static main(String[]) be passed as a method reference.
     */
    interface Main
    {
        void main( String[] args );
    }

    // What a class's main prints to standard output.
    static String printed( Main main )
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer as it happens.
        System.setOut( new PrintStream( buffer, true ) );
        try
        {
            main.main( new String[0] );
        }
        finally
        {
            // Restored in finally, so a throwing main cannot leave later tests writing into the
            // buffer.
            System.setOut( out );
        }
        // Decoded with the platform default charset, the same one the PrintStream used to encode.
        return buffer.toString();
    }
}
