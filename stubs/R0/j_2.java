// Stand-in for emoji2's MetadataRepoLoader (emoji2 is not served).
package R0;

public interface j_2 {
    void F(m_2 callback);
}
