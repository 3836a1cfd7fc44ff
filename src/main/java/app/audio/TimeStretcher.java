/*
 * writeInput decodes little-endian bytes into inputBuffer frames. Once a full window is buffered,
 * it repeatedly estimates a period with findPeriod and drops or repeats that period through
 * crossfade, keeping leftover frames for the next call. Results collect in outputBuffer, which
 * drainOutput converts back to bytes and shifts down. Counts and capacities are in frames of
 * channels samples each, and skipSamples carries pass-through frames across calls.
 */
package app.audio;

// Changes the speed of 16-bit PCM audio by finding the pitch period and cross-fading whole periods.
public final class TimeStretcher {
   public short[] inputBuffer;
   public short[] outputBuffer;
   public final short[] envelope;
   public final int minPeriod;
   public final int maxPeriod;
   public final int windowSize;
   public int inputCount;
   public int outputCount;
   public int bufferLimit;
   public int lastPeriod;
   public float speed;
   public int bufferCap;
   public int skipSamples;
   public int prevMinDiff;
   public int minDiff;
   public int maxDiff;
   public final int channels;
   public final int sampleRate;

   public TimeStretcher(int sampleRate, int channels) {
      // Example at 16000 Hz: minPeriod 40, maxPeriod 246, and windowSize 492 frames, which is the
      // span findPeriod needs for the longest period.
      this.minPeriod = sampleRate / 400;
      this.maxPeriod = sampleRate / 65;
      this.windowSize = this.maxPeriod * 2;
      int bufferCap = this.windowSize;
      this.bufferCap = bufferCap;
      bufferCap *= channels;
      this.inputBuffer = new short[bufferCap];
      this.bufferLimit = this.windowSize;
      this.outputBuffer = new short[bufferCap];
      this.envelope = new short[this.windowSize];
      this.sampleRate = sampleRate;
      this.channels = channels;
      this.lastPeriod = 0;
      this.speed = 1.0F;
   }

   /**
    * Fades linearly from src1 to src2 over count frames. At count 4 the src1/src2 weights are 4/0,
    * 3/1, 2/2 and 1/3, each divided by 4. A count of 0 writes nothing.
    */
   public static void crossfade(int count, int channels, short[] dst, int dstStart, short[] src1, int src1Start, short[] src2, int src2Start) {
      for(int ch = 0; ch < channels; ++ch) {
         int dp = dstStart * channels + ch;
         int p2 = src2Start * channels + ch;
         int p1 = src1Start * channels + ch;

         for(int i = 0; i < count; ++i) {
            int v = src1[p1] * (count - i);
            dst[dp] = (short)((v + src2[p2] * i) / count);
            dp += channels;
            p1 += channels;
            p2 += channels;
         }
      }
   }

   /**
    * Averages dsRate frames across all channels into one envelope value, giving windowSize/dsRate
    * mono values; at 16000 Hz and rate 4 that is 123 values, each the mean of 4 samples. With rate
    * 1 it only merges the channels.
    */
   public void downsample(short[] buf, int offset, int dsRate) {
      int outLen = this.windowSize / dsRate;
      int stride = dsRate * this.channels;
      offset *= this.channels;

      for(int dsIdx = 0; dsIdx < outLen; ++dsIdx) {
         int sum = 0;
         int srcIdx = dsIdx * stride;

         for(int i = 0; i < stride; ++i) {
            sum += buf[srcIdx + offset + i];
         }

         this.envelope[dsIdx] = (short)(sum / stride);
      }

   }

   /**
    * Grows the limit to 1.5 times itself plus the needed frames; for example, a limit of 492 with
    * 480 used and 100 needed becomes 838.
    */
   public void ensureCapacity(int needed) {
      int required = this.outputCount + needed;
      if (required > this.bufferLimit) {
         this.bufferLimit = this.bufferLimit + (this.bufferLimit >> 1) + needed;
         this.outputBuffer = resizeBuffer(this.outputBuffer, this.bufferLimit);
      }

   }

   /**
    * Average magnitude difference search on mono data. It needs offset + 2 * maxL samples and minL
    * <= maxL. diffSum/len ratios are compared by cross-multiplication, so the first length always
    * takes the initial best. minDiff and maxDiff keep the smallest and largest average difference.
    */
   public int findPeriod(short[] buf, int offset, int minL, int maxL) {
      offset *= this.channels;
      int bestPeriod = 0;
      int bestDiff = 1;
      // Starting worstDiff at 0 lets any nonzero sum win; if every sum is zero, maxDiff ends as 0.
      int worstPeriod = 255;
      int worstDiff = 0;

      // Example: len 40 with diffSum 400 (average 10), then len 80 with diffSum 600: 600*40 =
      // 24000 < 400*80 = 32000, so 80 becomes best at average 7.5.
      for(int len = minL; len <= maxL; ++len) {
         int diffSum = 0;

         for(int i = 0; i < len; ++i) {
            short s1 = buf[offset + i];
            short s2 = buf[offset + len + i];
            diffSum += s1 >= s2 ? s1 - s2 : s2 - s1;
         }

         if (diffSum * bestPeriod < bestDiff * len) {
            bestDiff = diffSum;
            bestPeriod = len;
         }

         if (diffSum * worstPeriod > worstDiff * len) {
            worstDiff = diffSum;
            worstPeriod = len;
         }
      }

      this.minDiff = bestDiff / bestPeriod;
      this.maxDiff = worstDiff / worstPeriod;
      return bestPeriod;
   }

   public void copySamples(short[] dst, int dstPos, short[] src, int srcPos, int samples) {
      // Positions and counts are in frames; System.arraycopy handles overlapping ranges, which the
      // in-place shifts in drainOutput and writeInput depend on.
      System.arraycopy(src, srcPos * this.channels, dst, dstPos * this.channels, samples * this.channels);
   }

   public int drainOutput(int byteLen, byte[] out) {
      // Example, mono: with outputCount 300, a request for 400 bytes moves 200 frames, returns
      // 400, and leaves 100 frames. With only 150 buffered, it returns 300 bytes and empties the
      // buffer.
      int samples = byteLen / (this.channels * 2);
      if (this.outputCount != 0 && samples != 0) {
         int remaining = this.outputCount;
         if (remaining > samples) {
            this.outputCount = remaining - samples;
         } else {
            samples = remaining;
            this.outputCount = 0;
         }

         for(int i = 0; i < samples * this.channels; ++i) {
            short s = this.outputBuffer[i];
            out[i * 2] = (byte)(s & 255);
            out[i * 2 + 1] = (byte)(s >> 8);
         }

         this.copySamples(this.outputBuffer, 0, this.outputBuffer, samples, this.outputCount);
         return samples * 2 * this.channels;
      } else {
         return 0;
      }
   }

   public short[] resizeBuffer(short[] oldBuf, int newCapacity) {
      short[] newBuf = new short[newCapacity * this.channels];
      int copyLen = oldBuf.length <= newBuf.length ? oldBuf.length : newBuf.length;
      System.arraycopy(oldBuf, 0, newBuf, 0, copyLen);
      return newBuf;
   }

   public void setSpeed(float rate) {
      // Only an exact zero is replaced by 0.5; any other value is stored as given.
      if (rate == 0.0F) {
         rate = 0.5F;
      }

      this.speed = rate;
   }

   public void writeInput(int byteLen, byte[] data) {
      int newSamples = byteLen / (this.channels * 2);
      int needed = this.inputCount + newSamples;
      if (needed > this.bufferCap) {
         this.bufferCap = this.bufferCap + (this.bufferCap >> 1) + newSamples;
         this.inputBuffer = resizeBuffer(this.inputBuffer, this.bufferCap);
      }

      int dst = this.inputCount * this.channels;

      // Little-endian byte pairs to 16-bit samples
      for(int i = 0; i + 1 < byteLen; ++dst) {
         short lo = (short)(data[i] & 255);
         short hi = (short)((short)(data[i + 1] << 8) | lo);
         this.inputBuffer[dst] = hi;
         i += 2;
      }

      this.inputCount += newSamples;
      float ratio = this.speed / 1.0F;
      if (!((double)ratio > 1.00001) && !((double)ratio < 0.99999)) {
         // Speed is practically 1: pass the input through unchanged
         short[] src = this.inputBuffer;
         this.ensureCapacity(this.inputCount);
         this.copySamples(this.outputBuffer, this.outputCount, src, 0, this.inputCount);
         this.outputCount += this.inputCount;
         this.inputCount = 0;
      } else if (this.inputCount >= this.windowSize) {
         int pos = 0;

         while(true) {
            // Pass-through frames owed from the previous period are copied at most one window at a
            // time and may span calls.
            if (this.skipSamples > 0) {
               int toCopy = this.skipSamples > this.windowSize ? this.windowSize : this.skipSamples;
               short[] src = this.inputBuffer;
               this.ensureCapacity(toCopy);
               this.copySamples(this.outputBuffer, this.outputCount, src, pos, toCopy);
               this.outputCount += toCopy;
               this.skipSamples -= toCopy;
               pos += toCopy;
            } else {
               short[] src = this.inputBuffer;
               // At 16000 Hz the factor is 4, so the coarse search runs on the envelope over
               // periods 10 to 61; at 4000 Hz or below the factor is 1.
               int downsampleFactor = this.sampleRate > 4000 ? this.sampleRate / 4000 : 1;
               int period;
               if (this.channels == 1 && downsampleFactor == 1) {
                  period = this.findPeriod(src, pos, this.minPeriod, this.maxPeriod);
               } else {
                  this.downsample(src, pos, downsampleFactor);
                  int refinedMin = this.minPeriod / downsampleFactor;
                  int refinedMax = this.maxPeriod / downsampleFactor;
                  period = this.findPeriod(this.envelope, 0, refinedMin, refinedMax);
                  if (downsampleFactor != 1) {
                     // Refine the coarse period around its full-rate position
                     int coarsePeriod = period * downsampleFactor;
                     // Example: a coarse 25 at factor 4 becomes 100, which is refined over
                     // 84..116, clamped to minPeriod..maxPeriod.
                     int lo = coarsePeriod - (downsampleFactor << 2);
                     int hi = coarsePeriod + (downsampleFactor << 2);
                     int minP = lo < this.minPeriod ? this.minPeriod : lo;
                     int maxP = hi > this.maxPeriod ? this.maxPeriod : hi;
                     if (this.channels == 1) {
                        period = this.findPeriod(src, pos, minP, maxP);
                     } else {
                        this.downsample(src, pos, 1);
                        period = this.findPeriod(this.envelope, 0, minP, maxP);
                     }
                  }
               }

               int minDiff = this.minDiff;
               int maxDiff = this.maxDiff;
               int windowPeriod = period;
               // When the match has little contrast (maxDiff at most three times minDiff) and
               // minDiff rose by more than half over the previous one, the previous period is
               // reused. For example, prevMinDiff 100 and minDiff 160 give 320 > 300.
               if (minDiff != 0 && this.lastPeriod != 0 && maxDiff <= minDiff * 3 && minDiff * 2 > this.prevMinDiff * 3) {
                  windowPeriod = this.lastPeriod;
               }

               this.prevMinDiff = minDiff;
               this.lastPeriod = period;
               int count;
               // Speeding up crossfades two adjacent periods into count frames, which drops input.
               // At ratio 1.5 and period 100, count and skip are both 100, so 300 input frames
               // give 200 out; at ratio 3, count is 50 from 150 in.
               if ((double)ratio > 1.0) {
                  if (ratio >= 2.0F) {
                     count = (int)((float)windowPeriod / (ratio - 1.0F));
                  } else {
                     this.skipSamples = (int)((2.0F - ratio) * (float)windowPeriod / (ratio - 1.0F));
                     count = windowPeriod;
                  }

                  this.ensureCapacity(count);
                  crossfade(count, this.channels, this.outputBuffer, this.outputCount, src, pos, src, pos + windowPeriod);
                  this.outputCount += count;
                  pos += windowPeriod + count;
               } else {
                  if (ratio < 0.5F) {
                     count = (int)((float)windowPeriod * ratio / (1.0F - ratio));
                  } else {
                     this.skipSamples = (int)((2.0F * ratio - 1.0F) * (float)windowPeriod / (1.0F - ratio));
                     count = windowPeriod;
                  }

                  int total = windowPeriod + count;
                  this.ensureCapacity(total);
                  this.copySamples(this.outputBuffer, this.outputCount, src, pos, windowPeriod);
                  crossfade(count, this.channels, this.outputBuffer, this.outputCount + windowPeriod, src, pos + windowPeriod, src, pos);
                  this.outputCount += total;
                  pos += count;
               }
            }

            // Each step reads at most windowSize frames from pos, so the loop continues only while
            // a full window remains; the rest is shifted to the front for the next call.
            if (this.windowSize + pos > this.inputCount) {
               int remaining = this.inputCount - pos;
               this.copySamples(this.inputBuffer, 0, this.inputBuffer, pos, remaining);
               this.inputCount = remaining;
               break;
            }
         }
      }

   }
}
