/*
 * Reads one account's password expiry from the database behind the given DataSource and returns it
 * as a date-time at a fixed GMT+1 offset, or empty if there is none.
 */
package luwa.marlin.waterlevel.hvz;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Optional;

import javax.sql.DataSource;

public class PasswordExpiration {

    private final DataSource hvz;

    public PasswordExpiration(DataSource hvz) {
        this.hvz = hvz;
    }

    /**
     * Each call opens and closes its own connection, and any database error propagates to the
     * caller.
     */
    public Optional<LocalDateTime> asDateTime() throws Exception
    {
        try(Connection source = hvz.getConnection();
            PreparedStatement dateSelect = source.prepareStatement("SELECT expiry_date FROM user_users WHERE username='MESSDATEN_DBL'"))
        {
            try(ResultSet data = dateSelect.executeQuery())
            {
                // If no row matches, the result is empty, and only the first row is read.
                if (!data.next()) {
                    return Optional.empty();
                }

                // A null expiry column becomes an empty result through ofNullable below.
                Date expiryDate = data.getDate("expiry_date");

                // java.sql.Date does not support toInstant(), so convert via epoch millis
                return Optional.ofNullable(expiryDate)
                        .map(d -> Instant.ofEpochMilli(d.getTime()).atZone(ZoneId.of("GMT+1"))
                                .toLocalDateTime());
            }
        }
    }

}
