package luwa.marlin.configuration.stammdaten;

/**
 * Master data settings: dasaView names the view that maps a station (messtellen_nr) to its main
 * and redundant data logger (haupt, redundanz).
 */
public record Stammdaten(String dasaView) {
}
