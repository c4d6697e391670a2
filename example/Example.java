import com.zalroren.database.DBTemplateBuilder;
import com.zalroren.util.timetable.Judger;
import com.zalroren.util.timetable.TimetableType;

import java.util.List;

/** A short call of the library: an XSD template from xpaths, and a timetable field check. */
public class Example {
    public static void main(String[] args) throws Exception {
        // Both xpaths share their first two steps, so the schema holds one UpdateQuery element
        // with id and name inside it.
        System.out.println(new DBTemplateBuilder().generateSchema("DB_CFG_TEMPLATE",
                List.of("/DB_CFG_TEMPLATE/UpdateQuery/id", "/DB_CFG_TEMPLATE/UpdateQuery/name"), List.of("1", "1")));

        StringBuilder why = new StringBuilder();
        System.out.println("MONTH 1-12: " + Judger.checkTimetableFormat("1-12", TimetableType.MONTH, why));
        // The same buffer is passed to both checks, so what prints here holds whatever either
        // check wrote to it.
        System.out.println("HOUR 24: " + Judger.checkTimetableFormat("24", TimetableType.HOUR, why) + " " + why);
    }
}
