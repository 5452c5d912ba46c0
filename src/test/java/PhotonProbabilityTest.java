/*
 * These tests check PhotonProbability. They capture what its main prints, split it on the blank
 * line into two 350-row tables named oneSlit and twoSlit, and require each table to never fall and
 * to end at exactly 1.0. They also sample both displacement methods many times at several
 * wavelengths and require every result to fall in 0 to 349.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

public class PhotonProbabilityTest
{
    @Test
    public void mainPrintsBothTablesRisingToOne()
    {
        // The pattern \R\R matches a blank line, the only separator expected between the two
        // tables.
        String[] tables = WavelengthToColorTest.printed( PhotonProbability::main ).split( "\\R\\R" );
        assertEquals( 2, tables.length );
        String[] names = { "oneSlit", "twoSlit" };
        for( int t = 0; t < 2; t++ )
        {
            String[] rows = tables[t].trim().split( "\\R" );
            assertEquals( 350, rows.length );
            double previous = 0.0;
            for( int i = 0; i < rows.length; i++ )
            {
                String[] row = rows[i].split( " = " );
                assertEquals( names[t] + "[" + i + "]", row[0] );
                double value = Double.parseDouble( row[1] );
                assertTrue( rows[i], value >= previous );
                previous = value;
            }
            // A delta of 0.0 requires the last entry to be exactly 1.0.
            assertEquals( 1.0, previous, 0.0 );
        }
    }

    @Test
    public void displacementsStayInsideTableAtEveryWavelength()
    {
        PhotonProbability probability = new PhotonProbability( 350, 380 );
        // Covers nine wavelengths, 380, 430 and so on up to 780, so both slider limits are
        // checked.
        for( int wavelength = 380; wavelength <= 780; wavelength += 50 )
        {
            probability.setWavelength( wavelength );
            for( int i = 0; i < 20000; i++ )
            {
                int one = probability.oneSlitDisplacement();
                int two = probability.twoSlitDisplacement();
                assertTrue( one + " " + two, one >= 0 && one < 350 && two >= 0 && two < 350 );
            }
        }
    }
}
