/*
 * Turns the audio controller's sink callbacks into JS events on AudioSessionModule. Snapshots go
 * out as "audioArbiterState" in the shape snapshotToMap builds, interruptions pass straight to the
 * module, and log batches go out as "nativeAudioLog". Only canEmitLog checks for listeners and a
 * live React instance; emitState and emitLog emit without making that check themselves.
 */
package com.cyvelor;

import app.upload.AudioLogEntry;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.List;

// Forwards arbiter state, interruptions and native log entries to JS through
// AudioSessionModule.
public final class AudioSessionSinkAdapter implements AudioSessionController.Sink {

  public final AudioSessionModule module;

  public AudioSessionSinkAdapter(AudioSessionModule module) {
    super();
    this.module = module;
  }

  @Override
  public void emitState(AudioSessionController.ArbiterSnapshot snapshot) {
    WritableMap state = AudioBridgeConverters.snapshotToMap(AudioSessionModule.Companion, snapshot);
    this.module.emit("audioArbiterState", state);
  }

  @Override
  public void emitInterruption(String phase, String reason) {
    this.module.emitInterruption(phase, reason);
  }

  @Override
  public boolean canEmitLog() {
    return this.module.listenerCount > 0
      && module.getReactApplicationContext().hasActiveReactInstance();
  }

  @Override
  public void emitLog(List<AudioLogEntry> entries, int dropped) {
    WritableArray array = Arguments.createArray();
    for (AudioLogEntry entry : entries) {
      WritableMap map = Arguments.createMap();
      map.putDouble("t", entry.time);
      map.putInt("seq", entry.seq);
      map.putString("kind", entry.kind);
      map.putString("app", entry.app);
      map.putString("state", entry.state);
      // Each entry's data map is converted recursively, so nested maps and lists inside it reach
      // JS as bridge maps and arrays.
      map.putMap("data", AudioBridgeConverters.mapToWritableMap(entry.data));
      array.pushMap(map);
    }
    WritableMap payload = Arguments.createMap();
    payload.putArray("entries", array);
    // The dropped count is passed through unchanged beside the entries array.
    payload.putInt("dropped", dropped);
    this.module.emit("nativeAudioLog", payload);
  }
}
