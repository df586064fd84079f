// Stand-in for ML Kit's log-event supplier (not served).
package W6;

public interface b8_2 {
    B1.P_2 zza();
}
