/*
 * Starts MainClass as a separate JVM, feeds it request lines with timed pauses, and collects its
 * printed events with the timestamps cut off. check replays those events in order against a model
 * of every car and person. It asserts each move, door and boarding rule, then that everyone
 * arrived. Each test builds one scenario of added cars, maintained cars and trips, and some also
 * assert which cars a person rode.
 */
import org.junit.Test;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs the program as its own process, as a user does, and checks what it prints.
 */
public class MainClassTest {
    /**
     * Writes the lines to the program's standard input ("sleep N" pauses N ms instead), closes it,
     * and returns the printed lines without their timestamps once the program has ended by itself.
     */
    private static List<String> run(String... lines) throws Exception {
        File out = File.createTempFile("elevator", ".out");
        out.deleteOnExit();
        // The child uses the test's own java binary and class path, and its standard error passes
        // through to the test's.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "MainClass")
                .redirectOutput(out).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Autoflush sends each line at once, which the sleeps rely on to space requests in time.
        // Leaving the try closes the child's standard input, the end of input the program must see
        // before it can stop.
        try (PrintWriter writer = new PrintWriter(process.getOutputStream(), true)) {
            for (String line : lines) {
                if (line.startsWith("sleep ")) {
                    Thread.sleep(Long.parseLong(line.substring(6)));
                } else {
                    writer.println(line);
                }
            }
        }
        boolean ended = process.waitFor(60, TimeUnit.SECONDS);
        // Killing the child before the assertion keeps a hung program from outliving the failed
        // test; for a child that already ended it does nothing.
        process.destroyForcibly();
        assertTrue("the program did not end by itself", ended);
        List<String> printed = new ArrayList<>();
        for (String line : Files.readAllLines(out.toPath())) {
            // "[   0.4000]ARRIVE-2-1" becomes "ARRIVE-2-1".
            printed.add(line.substring(line.indexOf(']') + 1));
        }
        return printed;
    }

    /**
     * Checks the rules of every car and door against the input, and that everyone is delivered.
     * Returns each person's rides as "IN-floor-car" and "OUT-floor-car".
     */
    private static Map<Integer, List<String>> check(String[] input, List<String> printed) {
        // Door state is 0 when closed, 1 when open with nobody getting out before its CLOSE, and 2
        // when open with some OUT. Default cars start at floor 1 with capacity 6 and access 2047,
        // which sets bits 0 to 10, so all eleven floors.
        Map<Integer, int[]> cars = new HashMap<>(); // id -> floor, capacity, access, aboard, open, ended
        for (int id = 1; id <= 6; id++) {
            cars.put(id, new int[] {1, 6, 2047, 0, 0, 0});
        }
        Map<Integer, int[]> persons = new HashMap<>(); // id -> floor, to floor, car aboard or 0
        Map<Integer, List<String>> rides = new HashMap<>();
        for (String line : input) {
            String[] p = line.split("-");
            // "ADD-Elevator-7-1-4-0.2-31" gives car 7 at floor 1, capacity 4, access 31, with the
            // speed unused. Trips split into five parts, and MAINTAIN and sleep lines match
            // neither branch.
            if (line.startsWith("ADD")) {
                cars.put(Integer.parseInt(p[2]), new int[] {Integer.parseInt(p[3]), Integer.parseInt(p[4]),
                        Integer.parseInt(p[6]), 0, 0, 0});
            } else if (p.length == 5) {
                persons.put(Integer.parseInt(p[0]), new int[] {Integer.parseInt(p[2]), Integer.parseInt(p[4]), 0});
                rides.put(Integer.parseInt(p[0]), new ArrayList<>());
            }
        }
        int opens = 0;
        int openwithoutouts = 0;
        for (int i = 0; i < printed.size(); i++) {
            String line = printed.get(i);
            String[] p = line.split("-");
            // Every event ends with its car id, and all but MAINTAIN_ABLE carry the floor second
            // from last, e.g. "IN-3-5-2". "MAINTAIN_ABLE-1" has two parts, so the car's own floor
            // is used.
            int carid = Integer.parseInt(p[p.length - 1]);
            int[] car = cars.get(carid);
            int floor = p.length > 2 ? Integer.parseInt(p[p.length - 2]) : car[0];
            assertEquals(line + ": car ended", 0, car[5]);
            if (p[0].equals("ARRIVE")) {
                assertTrue(line + ": moved with open doors or not by one floor",
                        car[4] == 0 && Math.abs(floor - car[0]) == 1);
                car[0] = floor;
            } else if (p[0].equals("MAINTAIN_ABLE")) {
                assertTrue(line + ": with doors open or people aboard", car[4] == 0 && car[3] == 0);
                car[5] = 1;
            } else {
                assertEquals(line + ": not where the car is", car[0], floor);
            }
            if (p[0].equals("OPEN")) {
                // Floor f is allowed when bit f-1 of access is set: with access 31, floors 1 to 5
                // pass and floor 6 fails.
                assertTrue(line + ": floor out of the car's access", car[4] == 0 && (car[2] >> (floor - 1) & 1) == 1);
                car[4] = 1;
                // Scans ahead to the CLOSE with the same "-floor-car" suffix and sets state 2 if a
                // matching OUT comes first. A CLOSE that never comes ends the test with an
                // exception.
                for (int j = i + 1; !printed.get(j).equals("CLOSE" + line.substring(4)); j++) {
                    if (printed.get(j).startsWith("OUT-") && printed.get(j).endsWith(line.substring(4))) {
                        car[4] = 2;
                    }
                }
                opens++;
                openwithoutouts += car[4] == 1 ? 1 : 0;
                // Both counts span all cars, so a fifth open car fails, and so does a third one
                // opened with nobody getting out.
                assertTrue(line + ": more than four open, or two open with nobody getting out",
                        opens <= 4 && openwithoutouts <= 2);
            } else if (p[0].equals("CLOSE")) {
                assertTrue(line + ": doors not open", car[4] != 0);
                opens--;
                openwithoutouts -= car[4] == 1 ? 1 : 0;
                car[4] = 0;
            } else if (p[0].equals("IN") || p[0].equals("OUT")) {
                int[] person = persons.get(Integer.parseInt(p[1]));
                assertTrue(line + ": doors not open", car[4] != 0);
                assertEquals(line + ": person not here", person[0], floor);
                assertEquals(line + ": person not aboard", p[0].equals("IN") ? 0 : carid, person[2]);
                person[2] = p[0].equals("IN") ? carid : 0;
                car[3] += p[0].equals("IN") ? 1 : -1;
                // Capacity is checked after the count changes, so the seventh rider in a
                // capacity-6 car fails.
                assertTrue(line + ": over capacity", car[3] <= car[1]);
                rides.get(Integer.parseInt(p[1])).add(p[0] + "-" + p[2] + "-" + p[3]);
            }
            // Riders follow their car after every event, so their OUT and the final check see the
            // floor the car brought them to.
            for (int[] person : persons.values()) {
                if (person[2] == carid) {
                    person[0] = car[0];
                }
            }
        }
        for (Map.Entry<Integer, int[]> person : persons.entrySet()) {
            assertTrue("person " + person.getKey() + " not delivered",
                    person.getValue()[0] == person.getValue()[1] && person.getValue()[2] == 0);
        }
        return rides;
    }

    @Test
    public void endsByItselfOnEmptyInput() throws Exception {
        assertEquals(new ArrayList<String>(), run());
    }

    @Test
    public void carriesPeopleWithTheDefaultCars() throws Exception {
        String[] input = {"1-FROM-1-TO-5", "2-FROM-11-TO-2", "3-FROM-4-TO-9", "4-FROM-7-TO-3"};
        Map<Integer, List<String>> rides = check(input, run(input));
        for (String line : input) {
            String[] p = line.split("-");
            List<String> ride = rides.get(Integer.parseInt(p[0]));
            String car = ride.get(0).split("-")[2];
            assertEquals(Arrays.asList("IN-" + p[2] + "-" + car, "OUT-" + p[4] + "-" + car), ride);
        }
    }

    @Test
    public void changesCarWhereNoCarServesTheWholeTrip() throws Exception {
        // Car 7 may stop at floors 1 to 5 and car 8 at 5 to 11, since 2032 clears bits 0 to 3.
        // With cars 1 to 6 out, the trip from 1 to 10 must change cars at 5.
        String[] input = {"ADD-Elevator-7-1-4-0.2-31", "ADD-Elevator-8-5-4-0.2-2032", "MAINTAIN-Elevator-1",
            "MAINTAIN-Elevator-2", "MAINTAIN-Elevator-3", "MAINTAIN-Elevator-4", "MAINTAIN-Elevator-5",
            "MAINTAIN-Elevator-6", "sleep 1000", "1-FROM-1-TO-10"};
        Map<Integer, List<String>> rides = check(input, run(input));
        assertEquals(Arrays.asList("IN-1-7", "OUT-5-7", "IN-5-8", "OUT-10-8"), rides.get(1));
    }

    @Test
    public void maintainedCarLetsItsRidersOutAndOthersCarryThemOn() throws Exception {
        String[] input = {"MAINTAIN-Elevator-2", "MAINTAIN-Elevator-3", "MAINTAIN-Elevator-4", "MAINTAIN-Elevator-5",
            "MAINTAIN-Elevator-6", "sleep 300", "1-FROM-1-TO-11", "2-FROM-1-TO-11", "3-FROM-1-TO-10", "sleep 1500",
            "ADD-Elevator-7-1-6-0.2-2047", "MAINTAIN-Elevator-1"};
        List<String> printed = run(input);
        Map<Integer, List<String>> rides = check(input, printed);
        // The event just before MAINTAIN_ABLE-1 must be car 1's own CLOSE, with no other car's
        // event between them.
        int maintained = printed.indexOf("MAINTAIN_ABLE-1");
        String close = printed.get(maintained - 1);
        assertTrue(close, close.startsWith("CLOSE-") && close.endsWith("-1"));
        for (List<String> ride : rides.values()) {
            // From "CLOSE-6-1" this expects "OUT-6-1" then "IN-6-7": riders leave car 1 where it
            // last closed and board car 7 at that floor.
            assertEquals(Arrays.asList("IN-1-1", "OUT" + close.substring(5), "IN" + close.substring(5, close.length() - 1)
                    + "7"), ride.subList(0, 3));
        }
    }

    @Test
    public void maintainedCarLetsItsRidersOutOnlyWhereItMayStop() throws Exception {
        // Car 7 stops at floors 1 and 11 only, and is taken out of service between them.
        String[] input = {"MAINTAIN-Elevator-1", "MAINTAIN-Elevator-2", "MAINTAIN-Elevator-3", "MAINTAIN-Elevator-4",
            "MAINTAIN-Elevator-5", "MAINTAIN-Elevator-6", "ADD-Elevator-7-1-6-0.2-1025", "sleep 500", "1-FROM-1-TO-11",
            "sleep 1000", "ADD-Elevator-8-1-6-0.2-2047", "MAINTAIN-Elevator-7"};
        // Person 1 stays in car 7 up to floor 11 and never boards car 8.
        assertEquals(Arrays.asList("IN-1-7", "OUT-11-7"), check(input, run(input)).get(1));
    }

    @Test
    public void carsNeverHoldMoreThanTheirCapacity() throws Exception {
        // Car 7 heads for person 1 and passes floor 3 on the way, keeping a seat free for person 1.
        String[] input = {"ADD-Elevator-7-1-2-0.2-2047", "MAINTAIN-Elevator-1", "MAINTAIN-Elevator-2",
            "MAINTAIN-Elevator-3", "MAINTAIN-Elevator-4", "MAINTAIN-Elevator-5", "MAINTAIN-Elevator-6", "sleep 500",
            "1-FROM-5-TO-11", "2-FROM-3-TO-11", "3-FROM-3-TO-10", "4-FROM-3-TO-9"};
        check(input, run(input));
    }

    @Test
    public void doorsOpenAtMostFourAndTwoWithNobodyGettingOut() throws Exception {
        List<String> input = new ArrayList<>();
        for (int id = 1; id <= 20; id++) {
            // Trips depend only on id % 11: id 3 goes from 4 to 11, and id 11 goes from 1 to 1,
            // which check counts as delivered from the start.
            input.add(id + "-FROM-" + (id % 11 + 1) + "-TO-" + ((id * 7) % 11 + 1));
        }
        String[] lines = input.toArray(new String[0]);
        check(lines, run(lines));
    }
}
