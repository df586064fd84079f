// Stand-in for Gson's TypeAdapterFactory as the java.sql adapters use it (Gson's SQL adapters are
// internal): a type adapter factory. No member is called here.
package util.adapter;

public interface SqlTypeAdapter {
}
