// Stand-in for the outside input/output package com.oocourse.elevator3: reads one request a line.
package com.oocourse.elevator3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ElevatorInput {
    private final BufferedReader reader;

    public ElevatorInput(InputStream inputStream) {
        this.reader = new BufferedReader(new InputStreamReader(inputStream));
    }

    /**
     * Blocks for the next request; null at the end of input. A line that is no request is skipped
     * with a note on standard error.
     */
    public Request nextRequest() {
        while (true) {
            String line;
            try {
                line = reader.readLine();
            } catch (IOException e) {
                return null;
            }
            if (line == null) {
                return null;
            }
            Request request = parse(line.trim());
            if (request != null) {
                return request;
            }
            System.err.println("Skipped, not a request: " + line);
        }
    }

    private static Request parse(String line) {
        String[] parts = line.split("-");
        try {
            if (parts.length == 5 && parts[1].equals("FROM") && parts[3].equals("TO")) {
                int fromFloor = Integer.parseInt(parts[2]);
                int toFloor = Integer.parseInt(parts[4]);
                if (isfloor(fromFloor) && isfloor(toFloor)) {
                    return new PersonRequest(fromFloor, toFloor, Integer.parseInt(parts[0]));
                }
            } else if (parts.length == 7 && parts[0].equals("ADD") && parts[1].equals("Elevator")) {
                int floor = Integer.parseInt(parts[3]);
                if (isfloor(floor)) {
                    return new ElevatorRequest(Integer.parseInt(parts[2]), floor, Integer.parseInt(parts[4]),
                            Double.parseDouble(parts[5]), Integer.parseInt(parts[6]));
                }
            } else if (parts.length == 3 && parts[0].equals("MAINTAIN") && parts[1].equals("Elevator")) {
                return new MaintainRequest(Integer.parseInt(parts[2]));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    private static boolean isfloor(int floor) {
        return floor >= 1 && floor <= 11;
    }

    public void close() throws IOException {
        reader.close();
    }
}
