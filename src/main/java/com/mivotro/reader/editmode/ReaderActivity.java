/*
 * Shows a loaded document as pages of lines in a list and reads them aloud one line at a time
 * through a speech manager built on the running TalkBackService. A document arrives from the
 * launching intent, the system document picker or the history dialog, and ReaderLoadTask is handed
 * its Uri or path. The static readers turn plain text, zipped word/document.xml markup or a
 * block-based binary document into one string. pages holds one list of lines per page, and
 * pageIndex and lineIndex mark the current line that showPage, readLine, nextLine and nextPage
 * move forward together. The position and the history map are saved as JSON in the read_history
 * preference when playback pauses and when the screen is destroyed.
 */
package com.mivotro.reader.editmode;

import app.document.DocumentUtil;

import app.tree.ContainerNode;
import app.tree.FileNode;
import app.tree.Node;
import app.tree.NodeTree;
import app.tree.RootNode;

import app.block.Block;
import app.block.BlockList;
import app.block.RawBlock;
import app.block.SmallBlock;

import app.field.ByteField;
import app.field.IntField;

import app.error.PasswordProtectedException;

import app.common.FormattedDiskPage;
import app.common.ListItemClickListener;

import app.alloc.AllocationTable;

import app.storage.DocumentFileSystem;

import app.entry.DocumentEntry;
import app.entry.DocumentInputStream;
import app.entry.Entry;

import app.text.CharRun;
import app.text.DataNode;
import app.text.PieceDescriptor;
import app.text.PropertyNode;
import app.text.TextPiece;

import app.buffer.SprmBuffer;

import app.sprm.SprmOperation;

import app.plex.PlexOfCps;

import app.collect.TextCollector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import app.dallator.AppHelper;
import app.dallator.JsonUtil;
import app.audio.TtsManager;
import app.camera.CallbackDispatcher;
import app.dialog.ChoiceClickListener;
import app.dialogs.FileItemLongClickListener;
import app.dialogs.ReaderClickListener;
import app.dialogs.ReaderLoadTask;

import com.google.android.gms.internal.measurement.BundledHelpers;
import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.settings.BaseActivity;
import com.mivotro.reader.settings.VoicerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ReaderActivity extends BaseActivity implements View.OnClickListener {
	public ListView listView;
	public ArrayAdapter adapter;
	public String filePath, fileName, text = "";
	/**
	 * Points at the most recently created reader screen; onCreate sets it and nothing here clears
	 * it.
	 */
	public static ReaderActivity instance;
	/**
	 * One list of line strings per page; showPage copies a page into the adapter, and the chapter
	 * dialog uses each page's first line as its title.
	 */
	public ArrayList pages;
	public TtsManager speaker;
	/**
	 * Current page in pages and current line within that page; readLine and showPage keep them in
	 * step with the list selection.
	 */
	public int pageIndex, lineIndex;
	/**
	 * history is the whole map written to the read_history preference; progress receives the line
	 * and page numbers before each save.
	 */
	public JSONObject progress, history;
	/**
	 * True only between a successful start in togglePlayback and the next pause or destroy;
	 * readLine speaks only while it holds.
	 */
	public boolean playing;

	public final void nextLine() {
		if (lineIndex + 1 >= ((ArrayList) pages.get(pageIndex)).size()) {
			nextPage();
		} else {
			readLine(++lineIndex);
		}
	}

	/**
	 * At the last page it only shows a toast, so reading stops there instead of running past the
	 * end of pages.
	 */
	public final void nextPage() {
		if (pageIndex + 1 >= pages.size()) {
			Toast.makeText(this, R.string.reader_read_end, Toast.LENGTH_SHORT).show();
		} else {
			showPage(++pageIndex);
		}
	}

	/**
	 * Pausing saves the position first and then shuts the speech manager down, so every start
	 * builds a fresh TtsManager.
	 */
	public final void togglePlayback() {
		if (playing) {
			try {
				// The put calls can throw JSONException; it is only logged, so the pause still
				// goes through.
				progress.put("line", lineIndex);
				progress.put("page", pageIndex);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppHelper.putStringPref(ReaderActivity.this, "read_history", history.toString());
			playing = false;
			speaker.stopSpeaking();
			speaker.shutdown();
			((Button) findViewById(R.id.pauseOrContinue)).setText("朗读");
		} else {
			// Speech needs the running TalkBackService; without it playback stays off and a toast
			// explains why.
			if (TalkBackService.instance != null) {
				((Button) findViewById(R.id.pauseOrContinue)).setText("暂停");
				speaker = new TtsManager(TalkBackService.instance);
				// The same dispatcher is set as the general callback and as slot 3 of
				// typeCallbacks, the type that readLine passes to speakForType.
				speaker.callback = speaker.typeCallbacks[3] = new CallbackDispatcher(0xa, this);
				playing = true;
				// Starts from the current lineIndex on the current page, so resuming continues
				// where the pause left off.
				readLine(lineIndex);
			} else {
				playing = false;
				Toast.makeText(this, R.string.text_service_not_running, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The decoded data string becomes filePath, the display name comes from DocumentUtil, and
	 * ReaderLoadTask in mode 0 receives the raw Uri, whereas openFile uses mode 1 with a path
	 * string.
	 */
	public final void handleIntent(Intent data) {
		filePath = URLDecoder.decode(data.getDataString());
		if(filePath == null)filePath = data.getDataString();
		fileName = DocumentUtil.fromUri(ReaderActivity.this, data.getData()).getName();
		setTitle(fileName);
		ReaderLoadTask loadTask = new ReaderLoadTask(ReaderActivity.this, 0);
		loadTask.execute(data.getData());
	}
	
	/**
	 * Lists only saved entries that have a path; names, paths and pathKeys are filled in the same
	 * order, so a row position picks the matching path for opening and the matching key for the
	 * long-click handler.
	 */
	public final void showHistoryDialog() {
		Iterator<String> keyIterator = history.keys();
		ArrayList names = new ArrayList();
		ArrayList paths = new ArrayList();
		ArrayList pathKeys = new ArrayList();
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			try {
				if(history.getJSONObject(key).has("path")){
					names.add(history.getJSONObject(key).getString("name"));
					paths.add(history.getJSONObject(key).getString("path"));
					pathKeys.add(key);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.menu_read_history)
			.setAdapter(
				new ArrayAdapter(this, android.R.layout.simple_list_item_1, names),
				new ChoiceClickListener(this, 2, paths))
			.setPositiveButton(R.string.menu_open_document, new ReaderClickListener(this, 1))
			.setNegativeButton(R.string.internal_loading_dialog_cancel, null)
			.create();
		dialog.show();
		dialog.getListView().setOnItemLongClickListener(
			new FileItemLongClickListener(this, paths, pathKeys, dialog));
	}
	
	/**
	 * Reads the whole stream into memory, then chooses between GBK and the platform default
	 * charset by decoding the first 1000 bytes both ways and counting characters found in key1.
	 */
	public static String readStreamText(InputStream input) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
		byte[] buf = new byte[1048576];
		int readLength = 0;
		while (-1 != (readLength = input.read(buf))) {
			baos.write(buf, 0, readLength);
		}
		byte[] rawBytes = baos.toByteArray();
		String gbkSample = new String(rawBytes, 0, Math.min(1000, rawBytes.length), Charset.forName("gbk"));
		String defaultSample = new String(rawBytes, 0, Math.min(1000, rawBytes.length));
		// characters that are frequent in Chinese text decide between GBK and the default charset
		String content = null, key1 = "是的，了。";
		int gbkScore = 0, defaultScore = 0;
		// A charset wins as soon as its count leads by more than 5; with GBK at 6 and the default
		// still at 0, the whole text is decoded as GBK. With no clear lead in the sample, the
		// default charset is used.
		for (int i = 0; i < Math.min(gbkSample.length(), defaultSample.length()); i++) {
			if (key1.contains(String.valueOf(gbkSample.charAt(i)))) {
				gbkScore++;
			}
			if (key1.contains(String.valueOf(defaultSample.charAt(i)))) {
				defaultScore++;
			}
			if (gbkScore > defaultScore + 5) {
				content = new String(rawBytes, Charset.forName("GBK"));
				break;
			}
			if (defaultScore > gbkScore + 5) {
				content = new String(rawBytes);
				break;
			}
		}
		if (content == null) {
			content = new String(rawBytes);
		}
		baos.close();
		return content;
	}

	/**
	 * Scans zip entries until word/document.xml and reads it with readStreamText, which stops at
	 * the end of that entry, then rebuilds plain text from the markup with regular expressions.
	 */
	public static String extractDocxText(ReaderActivity activity, FileInputStream is) throws IOException {
		ZipInputStream zis = new ZipInputStream(is);
		String xml;
		while (true) {
			ZipEntry entry = zis.getNextEntry();
			if (entry == null) {
				xml = null;
				break;
			}
			if (entry.getName().equals("word/document.xml")) {
				xml = readStreamText(zis);
				break;
			}
		}
		if (xml == null) {
			throw new IOException("No word/document.xml in the file");
		}
		StringBuilder sb = new StringBuilder();
		// Each paragraph, with or without attributes, gives one output line in which every w:t
		// element has all tags stripped, so <w:p><w:r><w:t>Hi</w:t></w:r></w:p> yields Hi followed
		// by a newline.
		Matcher paragraphs = Pattern.compile("<w:p>([\\s\\S]*?)</w:p>|<w:p [^<>]*>([\\s\\S]*?)</w:p>").matcher(xml);
		Pattern textPattern = Pattern.compile("<w:t>([\\s\\S]*?)</w:t>|<w:t [^<>]*>([\\s\\S]*?)</w:t>");
		while (paragraphs.find()) {
			Matcher texts = textPattern.matcher(paragraphs.group());
			while (texts.find()) {
				sb.append(texts.group().replaceAll("<[^<>]*>", ""));
			}
			sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Testing offset > total - length avoids the int overflow that offset + length could hit; with
	 * offset 10, length 5 and total 12, 10 > 7 throws.
	 */
	private static void checkRange(int offset, int length, int total) throws IOException {
		if (offset < 0 || length < 0 || offset > total - length) {
			throw new IOException("Offset " + offset + " and length " + length
				+ " exceed the available " + total + " bytes");
		}
	}

	/**
	 * The long cast keeps blockCount * 512 from overflowing, so 3 blocks allow a length of up to
	 * 1536.
	 */
	private static int checkStreamLength(int length, int blockCount) throws IOException {
		if (length < 0 || length > (long) blockCount * 512) {
			throw new IOException("Illegal stream length " + length);
		}
		return length;
	}

	/**
	 * Parses a block-based binary document from raw 512-byte blocks, rebuilds its allocation
	 * tables and directory into poifs, and extracts the text of its WordDocument stream. After the
	 * header it reads blocks until end of input, and all parsing runs inside the end-of-input
	 * branch, which either returns or throws.
	 */
	public static String extractDocText(ReaderActivity activity, FileInputStream is)
			throws PasswordProtectedException, IOException{
		ArrayList<String> out=new ArrayList<String>();
		DocumentFileSystem poifs = new DocumentFileSystem();
		NodeTree tree = new NodeTree(0);
		tree.nodes = new ArrayList();
		Node root = new RootNode("Root Entry");
		// The placeholder root node has each field set both in the field object and in its byte
		// buffer, keeping the two in step.
		ByteField rootColor = root.colorField;
		rootColor.value = 1;
		root.buffer[rootColor.offset] = 1;
		ByteField rootType = root.typeField;
		rootType.value = 5;
		root.buffer[rootType.offset] = 5;
		long size1 = -2;
		IntField rootStart = root.startBlockField;
		rootStart.value = -2;
		long l = size1;
		int iend = rootStart.offset + 4;
		// Writes the -2 start block into the buffer low byte first, so the four bytes become FE FF
		// FF FF.
		for (int i = rootStart.offset; i < iend; i++) {
			root.buffer[i] = (byte)(l & 255L);
			l >>= 8;
		}
		tree.nodes.add(root);
		poifs.propertyTable = tree;
		poifs.documents = new ArrayList();
		poifs.rootEntry = null;
		byte[] ds = new byte[512];
		int read = 0;
		// Fills the 512-byte header across short reads; read becomes -1 only if end of input comes
		// before any byte, and any total other than 512 throws below.
		while (true) {
			int j = is.read(ds, read, ds.length - read);
			if (j < 0) {
				read = read == 0 ? -1 : read;
				break;
			}
			if ((read += j) == ds.length) {
				break;
			}
		}
		if (read != ds.length) {
			throw new IOException(
				"Unable to read entire header; " + read +
					" byte" + (read == 1 ? "" : "s") +
					" read; expected " + ds.length + " bytes");
		}
		// the first 8 bytes hold the file signature
		long signature = BundledHelpers.g(ds, 0, 8);
		long _signature = 0xE11AB1A1E011CFD0L;
		if (signature != _signature) {
			throw new IOException(
				"Invalid header signature; read " + signature +
					", expected " + _signature);
		}
		
		// Header fields read as ints at fixed offsets; the variable names say how each one is used
		// below.
		IntField mbat=new IntField(44, ds);
		IntField startBlock=new IntField(48, ds);
		IntField mbatStart=new IntField(60, ds);
		IntField xbatStart=new IntField(68, ds);
		IntField xbatCount=new IntField(72, ds);
		
		BlockList rb = new BlockList();
		ArrayList blocks = new ArrayList();
		// Each pass reads one 512-byte block; full blocks are added to blocks at the end of the
		// pass, and a read that meets end of input with no bytes marks the file's end.
		while (true) {
			RawBlock block = new RawBlock();
			byte[] blockData = block.data = new byte[512];
			int blockRead = 0;
			while (true) {
				int j = is.read(blockData, blockRead, blockData.length - blockRead);
				if (j < 0) {
					blockRead = blockRead == 0 ? -1 : blockRead;
					break;
				}
				if ((blockRead += j) == blockData.length) {
					break;
				}
			}
			if (blockRead == -1) {
				block.eof = true;
			} else {
				// A partial final block is an error, not padding.
				if (blockRead != 512) {
					throw new IOException(
						"Unable to read entire block; " + blockRead +
							" byte" + (blockRead == 1 ? "" : "s") +
							" read; expected " + 512 + " bytes");
				}
				block.eof = false;
			}
			if (block.eof) {
				rb.blocks = (RawBlock[]) blocks.toArray(new RawBlock[0]);
				
				int headerBatCount = mbat.value;
				int[] batIndexes = new int[109];
				int i1 = 76;
				// The header's tail holds 109 block indexes of four bytes each, starting at offset
				// 76 and ending exactly at 512, since 76 + 109 * 4 = 512.
				for (int i = 0; i < batIndexes.length; i++) {
					batIndexes[i]=(int) BundledHelpers.g(ds,i1,4);
					i1+=4;
				}//bat索引
				int xbatBlockCount = xbatCount.value;
				int xbatIndex = xbatStart.value;
				AllocationTable dt = new AllocationTable(2);
				int batCount = headerBatCount;
				// batCount must be at least 1 and no more than the number of blocks read.
				if (batCount <= 0) {
					throw new IOException("Illegal block count; minimum count is 1, got " + batCount + " instead");
				}
				if (batCount > blocks.size()) {
					throw new IOException("Illegal block count; the file holds " + blocks.size() + " blocks, got " + batCount + " instead");
				}
				RawBlock[] bats = new RawBlock[batCount];
				// Up to 109 BAT blocks come from the header list and are pulled out of rb by
				// index; any beyond that come from the XBAT chain.
				int i = Math.min(batCount, 109);
				for (int _i = 0; _i < i; _i++) {
					bats[_i] = (RawBlock) rb.remove(batIndexes[_i]);
				}
				if (i < batCount) {
					if (xbatIndex < 0) {
						throw new IOException("BAT count exceeds limit, yet XBAT index indicates no valid entries");
					}
					// Each XBAT block supplies at most 127 indexes, since 127 * 4 = 508 bytes come
					// before its next pointer; the chain ends at -2 or after xbatCount blocks.
					for (int z = 0; z < xbatBlockCount; z++) {
						int maxi = Math.min(batCount - i, 127);
						byte[] data = rb.remove(xbatIndex).getData();
						int offset = 0;
						for (int n = 0; n < maxi; n++) {
							bats[i] = (RawBlock) rb.remove((int)BundledHelpers.g(data, offset, 4));
							offset += 4;
							i += 1;
						}
						// the last four bytes of an XBAT block point to the next one
						xbatIndex = (int)BundledHelpers.g(data, 508, 4);
						if (xbatIndex == -2) {
							break;
						}
					}
				}
				int k = batCount;
				// If the header and XBAT lists together fall short, i stays below batCount and
				// parsing stops.
				if (i != k) {
					throw new IOException("Could not find all blocks");
				}
				
				// After linkBlocks, fetchBlocks is called with start indexes for the directory,
				// the small block store and the small BAT.
				dt.linkBlocks(bats, rb);
				
				//目录
				int directoryStart = startBlock.value;
				NodeTree entries = new NodeTree(0);
				Block[] directoryBlocks = rb.fetchBlocks(directoryStart);
				ArrayList entryNodes = new ArrayList();
				for (int i4 = 0; i4 < directoryBlocks.length; i4++) {
					byte[] data = directoryBlocks[i4].getData();
					// Each 512-byte block holds four 128-byte directory entries, each with its
					// type byte at offset 66.
					int o = data.length / 128;
					int ib = 0;
					for (int n = 0; n < o; n++) {
						byte entryType = data[ib + 66];
						switch (entryType) {
							case 1:
								// index is taken from the list size before adding, and empty or
								// unknown types add null, so every node's index equals its
								// position in entryNodes.
								int index = entryNodes.size();
								entryNodes.add(new ContainerNode(data, index, ib));
								break;
							case 2:
								int _index = entryNodes.size();
								FileNode file = new FileNode(data, _index, ib);
								file.data = null;
								entryNodes.add(file);
								break;
							case 5:
								int __index = entryNodes.size();
								entryNodes.add(new RootNode(data, __index, ib));
								break;
							case 0:
							default:
								entryNodes.add(null);
								break;
						}
						ib += 128;
					}
				}
				entries.nodes = entryNodes;
				// The first entry is cast as the root container, so a file whose first entry is
				// not a root fails here with a ClassCastException.
				entries.visitNodes((ContainerNode) entryNodes.get(0));
				Node r = (RootNode) entries.nodes.get(0);
				int smallBatStart = mbatStart.value;
				Node root1 = r;
				ArrayList smallBlockItems = new ArrayList();
				// The root entry's start block begins the chain of big blocks that store small
				// blocks; each 512-byte block is split into eight 64-byte small blocks.
				Block[] smallStoreBlocks = rb.fetchBlocks(root1.startBlockField.value);
				for (int i4 = 0; i4 < smallStoreBlocks.length; i4++) {
					byte[] data = smallStoreBlocks[i4].getData();
					for (int n = 0; n < 8; n++) {
						SmallBlock item = new SmallBlock();
						System.arraycopy(data, n * 64, (item.data = new byte[64]), 0, 64);
						smallBlockItems.add(item);
					}
				}
				BlockList smallBlocks = new BlockList();
				smallBlocks.blocks = (SmallBlock[]) smallBlockItems.toArray(new SmallBlock[0]);
				// The small BAT chain that starts at mbatStart links the small blocks just built.
				AllocationTable fat = new AllocationTable(2);
				Block[] smallBatBlocks = rb.fetchBlocks(smallBatStart);
				fat.linkBlocks(smallBatBlocks, smallBlocks);
				
				// With both block lists linked, processProperties builds the entries under the
				// root's children, so streams can then be opened by name.
				poifs.processProperties(smallBlocks, rb, ((RootNode) entries.nodes.get(0)).children.iterator(), null);
				//读取文件
				Entry wordDocEntry = (DocumentEntry) poifs.getRoot().getEntry("WordDocument");

				DocumentInputStream wordDocStream = poifs.createDocumentInputStream("WordDocument");
				// The stream length from the directory entry is checked against the blocks read
				// before the array is allocated.
				byte[] wordDocBytes = new byte[checkStreamLength(wordDocEntry.property.streamSizeField.value, blocks.size())];
				wordDocStream.read(wordDocBytes, 0, wordDocBytes.length);
				wordDocStream.closed = true;
				// Bit 0x0100 of the 16-bit flags value at offset 10 stops parsing before any text
				// is read.
				if ((BundledHelpers.h(10, wordDocBytes) & 0x0100) != 0) {
					throw new PasswordProtectedException("This document is password protected");
				}
				// The 16-bit value at offset 2 chooses the parser: the listed values take the path
				// whose bin table lies in WordDocument itself, and any other value reads a
				// separate table stream.
				switch (BundledHelpers.h(2, wordDocBytes)) {
					case 101:
					case 102:
					case 103:
					case 104: {
						// fcMin and fcMax bound the text bytes in wordDocBytes, and run positions
						// are relative to fcMin.
						int fcMin=(int)BundledHelpers.g(wordDocBytes,24,4);
						int fcMax=(int)BundledHelpers.g(wordDocBytes,28,4);
						int binTableOffset = (int) BundledHelpers.g(wordDocBytes,184,4);
						int binTableLength= (int)BundledHelpers.g(wordDocBytes,188,4);
	
						ArrayList v=new ArrayList();
						PlexOfCps binTable = new PlexOfCps(binTableOffset,wordDocBytes,binTableLength,2);
						for (i=0;i < binTable.count;i++) {
							// Each bin table entry gives a page number; times 512 it is the offset
							// of a formatted disk page in wordDocBytes, whose runs are gathered in
							// order.
							int offset=BundledHelpers.h(0,(byte[]) ((DataNode)binTable.nodes.get(i)).data) * 512;
							FormattedDiskPage prm = new FormattedDiskPage(wordDocBytes,offset ,fcMin);
							for (int i2=0 ;i2 < prm.count;i2++) {
								v.add((CharRun)((ArrayList) prm.runs).get(i2));
							}
						}
						// unpacking result buffer
						StringBuffer buf1 = new StringBuffer();
						boolean charHidden = false;
						boolean inFieldCode = false;
						Iterator iter2 = v.iterator();
						while (iter2.hasNext()) {
							PropertyNode p = (CharRun) iter2.next();
							int runOffset = fcMin + p.start;
							int runEndOffset = fcMin + p.end;
							byte[] prl=((SprmBuffer) p.data).bytes;
							int off2 = 0;
							// walk the one-byte sprms of the run, remembering whether it is hidden
							charHidden = false;
							// Each opcode is one byte and the switch gives its total size, so off2
							// lands on the next opcode: opcode 68 with length byte 3 moves off2 by
							// 2 + 3 = 5, and an unlisted opcode moves it by 1.
							while (off2 < prl.length) {
								int sprm = (int) BundledHelpers.g(prl, off2, 1);
								switch (sprm) {
									case 65:
										charHidden = prl[off2 + 1] != 0;
										off2 += 2;
										break;
									case 66:
									case 67:
									case 71:
									case 75:
									case 85:
									case 86:
									case 87:
									case 88:
									case 89:
									case 90:
									case 91:
									case 92:
									case 94:
									case 98:
									case 99:
									case 100:
									case 101:
									case 102:
									case 104:
									case 117:
									case 118:
										off2 += 2;
										break;
									case 68:
									case 74:
									case 81:
									case 82:
									case 103:
									case 105:
									case 106:
									case 108:
										// variable length operand
										off2 += 2 + (prl[off2 + 1] & 0xFF);
										break;
									case 69:
									case 72:
									case 80:
									case 93:
									case 96:
									case 97:
									case 107:
									case 109:
									case 110:
										off2 += 3;
										break;
									case 70:
										off2 += 5;
										break;
									case 73:
									case 95:
										off2 += 4;
										break;
									default:
										off2 += 1;
										break;
								}
							}

							if(charHidden){
								continue;
							}
							// The run is cut at fcMax and decoded as Cp1252; with fcMin 1024, a
							// run from 0 to 300 and fcMax 1200, the 176 bytes from 1024 to 1200
							// are read.
							int runLength = Math.min(runEndOffset, fcMax) - runOffset;
							checkRange(runOffset, runLength, wordDocBytes.length);
							String runText = new String(wordDocBytes,runOffset,runLength,"Cp1252");
							char[] charArray = runText.toCharArray();
							for (i = 0; i < charArray.length; i++) {
								char c = charArray[i];
								// Character 13 becomes a line break; 19 starts a field code whose
								// characters are dropped until 20, and neither marker is kept.
								// inFieldCode outlives the run, so a field code can span runs.
								switch (c) {
									case (char) 13 -> buf1.append("\r\n");
									case (char) 19 -> inFieldCode = true;
									case (char) 20 -> inFieldCode = false;
									default -> {
										if (!inFieldCode) {
											buf1.append(c);
										}
									}
								}
							}
							// Runs after the one that reaches fcMax are not read.
							if (runEndOffset >= fcMax) {
								break;
							}
						}
						return buf1.toString();
					}
					default: {
						// Bit 0x200 of the same flags value picks the table stream: 1Table when
						// set, 0Table otherwise.
						boolean useTable1 = (BundledHelpers.h(10, wordDocBytes) & 0x200) != 0;
						int clxOffset = (int) BundledHelpers.g(wordDocBytes, 418, 4);
						String tableName = useTable1 ? "1Table" : "0Table";

						byte[] tableData = new byte[checkStreamLength(((DocumentEntry) poifs.getRoot().getEntry(tableName)).property.streamSizeField.value, blocks.size())];
						DocumentInputStream nis = poifs.createDocumentInputStream(tableName);
						nis.read(tableData, 0, tableData.length);
						nis.closed = true;
			
						// Here the bin table lies in the table stream with 4-byte entries, while
						// the pages it points to are still in wordDocBytes.
						int binTableOffset = (int) BundledHelpers.g(wordDocBytes,250,4);
						int binTableLength = (int) BundledHelpers.g(wordDocBytes,254,4);
						int textStart1 = (int) BundledHelpers.g(wordDocBytes, 24, 4);

						ArrayList v1 = new ArrayList();
						PlexOfCps binTable = new PlexOfCps(binTableOffset, tableData, binTableLength, 4);
						for (i = 0; i < binTable.count; i++) {
							int offset = (int) BundledHelpers.g((byte[]) ((DataNode) binTable.nodes.get(i)).data, 0, 4) * 512;
							FormattedDiskPage prm = new FormattedDiskPage(wordDocBytes, offset, textStart1);
							for (int i2 = 0; i2 < prm.count; i2++) {
								v1.add((CharRun) ((ArrayList) prm.runs).get(i2));
							}
						}
						// skip the property entries that precede the piece table
						byte clxType;
						while (true) {
							checkRange(clxOffset, 1, tableData.length);
							clxType = tableData[clxOffset];
							if (clxType != 1) {
								break;
							}
							// A type 1 entry is skipped using the 16-bit size after its type byte:
							// at offset 100 with size 6, clxOffset moves to 101 and then to 109.
							clxOffset++;
							clxOffset += BundledHelpers.h(clxOffset, tableData) + 2;
						}
						// Only type 2, the piece table, is accepted after the skipped entries; its
						// 4-byte length follows the type byte and its data starts five bytes on.
						if (clxType != 2) {
							throw new IOException("The text piece table is corrupted");
						}
						int pieceTableLen = (int) BundledHelpers.g(tableData, clxOffset + 1, 4);
						clxOffset += 5;
						ArrayList textPieces = new ArrayList();
						PlexOfCps pieceTable = new PlexOfCps(clxOffset, tableData, pieceTableLen, 8);
						PieceDescriptor[] pieceDescriptors = new PieceDescriptor[pieceTable.count];
						PropertyNode pc;
						// Each 8-byte piece entry holds a 16-bit descriptor, a 4-byte file
						// position and a 16-bit modifier; with bit 0x40000000 clear the piece is
						// read as UTF-16LE at that position, and with it set the bit is cleared
						// and the position halved, so 0x40000800 becomes 0x400, read as Cp1252.
						for (i = 0; i < pieceDescriptors.length; i++) {
							byte[] data = (byte[]) ((DataNode) pieceTable.nodes.get(i)).data;
							PieceDescriptor pcd = new PieceDescriptor();
							pcd.descriptor = BundledHelpers.h(0, data);
							int pos = (int) BundledHelpers.g(data, 2, 4);
							pcd.filePosition = pos;
							pcd.propertyModifier = BundledHelpers.h(6, data);
							if ((pos & 0x40000000) == 0) {
								pcd.unicode = true;
							} else {
								pcd.unicode = false;
								pcd.filePosition = (pos & 0xBFFFFFFF) / 2;
							}
							pieceDescriptors[i] = pcd;
						}
						int cpMin = pieceDescriptors[0].filePosition;
						int doff = 0;
						// Pieces get positions in one running space: end is widened to the byte
						// length for UTF-16LE pieces, and doff shifts later pieces by the
						// characters of every earlier UTF-16LE piece. A UTF-16LE piece from 0 to
						// 10 becomes 0 to 20 and sets doff to 10, so a following Cp1252 piece from
						// 10 to 20 becomes 20 to 30.
						for (i = 0; i < pieceDescriptors.length; i++) {
							int off = pieceDescriptors[i].filePosition;
							pc = (DataNode) pieceTable.nodes.get(i);
							int off2 = pc.start;
							int end = pc.end;
							boolean compressed = pieceDescriptors[i].unicode;
							int count = end - off2;
							end = off2 + (count * (compressed ? 2 : 1));
							checkRange(off, end - off2, wordDocBytes.length);
							byte[] buf = new byte[end - off2];
							System.arraycopy(wordDocBytes, off, buf, 0, buf.length);
							off2 += doff;
							end += doff;
							PieceDescriptor currentDescriptor = pieceDescriptors[i];
							String pieceEncoding;
							pieceEncoding = currentDescriptor.unicode ? "UTF-16LE" : "Cp1252";
							String text = new String(buf, pieceEncoding);
							StringBuffer pieceBuffer = new StringBuffer(text);
							TextPiece entry = new TextPiece(off2, end, pieceBuffer);
							entry.unicode = currentDescriptor.unicode;
							entry.pieceDescriptor = currentDescriptor;
							textPieces.add(entry);
							if (compressed) {
								doff += count;
							}
						}
						Iterator iter = v1.iterator();
						Iterator pieceIterator = textPieces.iterator();
						// Runs are matched to pieces in order; e is the current piece, pieceStart
						// and fcMax its bounds, and at least one piece must exist.
						TextPiece e = (TextPiece) pieceIterator.next();

						int pieceStart = e.start;
						int fcMax = e.end;
						TextCollector textCollector=new TextCollector();
						textCollector.buffer = new StringBuffer();
						textCollector.ended = false;
						while (iter.hasNext()) {
							PropertyNode p1 = (CharRun) iter.next();
							byte[] prl=((SprmBuffer) p1.data).bytes;
							int off2 = 0;
							boolean skipRun = false;
							SprmOperation sprmOp;
							int val;
							// Each sprm starts with a 16-bit value: the 0x01ff bits give the
							// opcode and the 0xe000 bits the operand type, which sets how many
							// bytes the sprm takes; type 3, for example, carries a 4-byte operand
							// and takes 6 bytes.
							while (off2 < prl.length) {
								sprmOp = new SprmOperation();
								val = BundledHelpers.h(off2, prl);
								int opStart = off2 + 2;
								int sprm = (val & 0x01ff) >> SprmOperation.OP_BITFIELD.shiftCount;
								int sprmType = (val & 0xe000) >> SprmOperation.TYPE_BITFIELD.shiftCount;
								switch (sprmType) {
									case 0, 1 -> {
										sprmOp.operand = (int)BundledHelpers.g(prl,opStart, 1);
										sprmOp.size = 3;
									}
									case 2, 4, 5 -> {
										sprmOp.operand = BundledHelpers.h(opStart,prl);
										sprmOp.size = 4;
									}
									case 3 -> {
										sprmOp.operand = (int)BundledHelpers.g(prl,opStart, 4);
										sprmOp.size = 6;
									}
									case 6 -> {
										int len = prl[opStart] & 0xFF;
										byte[] tmp = new byte[len];
										System.arraycopy(prl, opStart + 1, tmp, 0, tmp.length);
										sprmOp.size = 3 + len;
									}
									// The 3-byte operand is padded with a zero byte so it can be
									// read as a 4-byte int.
									case 7 -> {
										byte[] tmp = {prl[opStart], prl[opStart+1], prl[opStart+2], 0};
										sprmOp.operand = (int)BundledHelpers.g(tmp,0, 4);
										sprmOp.size = 5;
									}
									default -> {
									}
								}
								off2 += sprmOp.size;
								// a run whose sprm 0 carries a non-zero operand is skipped
								if (sprm == 0 && sprmOp.operand != 0) {
									skipRun = true;
									break;
								}
							}

							if (skipRun) {
								continue;
							}
							int runStart = p1.start;
							int runEnd = p1.end;

							// Pieces that end at or before the run's start are passed over.
							while (runStart >= fcMax && pieceIterator.hasNext()) {
								e = (TextPiece) pieceIterator.next();
								pieceStart = e.start;
								fcMax = e.end;
							}

							// Three cases follow: the run ends inside the piece, past its end, or
							// exactly on it.
							if (runEnd < fcMax) {
								textCollector.append(e.substring(runStart - pieceStart, runEnd - pieceStart));
							} else if (runEnd > fcMax) {

								// A run crossing pieces appends the rest of each piece and moves
								// on: with piece 0 to 20, run 5 to 25 and next piece 20 to 40, it
								// appends 5 to 20 of the first, then 0 to 5 of the second. If
								// pieces run out first, the text gathered so far is returned.
								while (runEnd > fcMax) {
									textCollector.append(e.substring(runStart - pieceStart, fcMax - pieceStart));
									if (!pieceIterator.hasNext()) {
										return ((StringBuffer) textCollector.buffer).toString();
									}
									e = (TextPiece) pieceIterator.next();
									runStart = e.start;
									fcMax = e.end;
									pieceStart = runStart;
								}
								textCollector.append(e.substring(0, runEnd - pieceStart));

							} else {
								String s = e.substring(runStart - pieceStart, runEnd - pieceStart);
								// Ending exactly on the piece end moves to the next piece at once,
								// when there is one.
								if (pieceIterator.hasNext()) {
									e = (TextPiece) pieceIterator.next();
									pieceStart = e.start;
									fcMax = e.end;
								}
								textCollector.append(s);
							}
						}
						return ((StringBuffer) textCollector.buffer).toString();
					}
				}
			}
			blocks.add(block);
		}
	}
	
	/**
	 * Selects row i and makes it the current line; only while playing with a speaker does it fetch
	 * the line and speak it as type 3. Empty lines go through nextLine, so a run of blank lines is
	 * passed over before speech resumes.
	 */
	public final void readLine(int i) {
		listView.setSelection(i);
		lineIndex = i;
		if (!playing || speaker == null) {
			return;
		}
		try {
			String s = (String) ((ArrayList) pages.get(pageIndex)).get(lineIndex);
			if (TextUtils.isEmpty(s)) {
				nextLine();
			} else {
				speaker.speakForType(3, s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void showPage(int pageIndex) {
		listView.setSelection(0);
		this.pageIndex = pageIndex;
		adapter.clear();
		adapter.addAll((ArrayList) pages.get(pageIndex));
		readLine(0);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1111 is the request code used by the open-document menu item.
		if (requestCode == 1111 && resultCode == Activity.RESULT_OK && data != null) {
			handleIntent(data);
		}
	}

	@Override
	public void onClick(View view) {
		// Every button works on pages, so clicks do nothing until a document's pages exist.
		if (pages == null) {
			return;
		}
		switch (view.getId()) {
			case R.id.pauseOrContinue: {
				togglePlayback();
				break;
			}
			case R.id.toChapter: {
				String[] titles = new String[pages.size()];
				for (int i = 0; i < pages.size(); i++) {
					titles[i] = (String) ((ArrayList) pages.get(i)).get(0);
				}
				AlertDialog dialog = new AlertDialog.Builder(ReaderActivity.this)
					.setItems(titles, new ReaderClickListener(this, 0))
					.create();
				dialog.show();
				break;
			}
			case R.id.previous: {
				int i = pageIndex - 1;
				if (i < 0) {
					Toast.makeText(ReaderActivity.this, R.string.reader_read_start, Toast.LENGTH_SHORT).show();
				} else {
					pageIndex = i;
					showPage(i);
				}
				break;
			}
			case R.id.next: {
				nextPage();
			}
		}
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setTitle(R.string.title_read);
		instance = this;
		setContentView(R.layout.reader_main);
		findViewById(R.id.pauseOrContinue).setOnClickListener(this);
		findViewById(R.id.toChapter).setOnClickListener(this);
		findViewById(R.id.previous).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, new ArrayList());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListItemClickListener(3, this));
		Intent data = getIntent();
		// History comes from the read_history preference, starting empty when the stored text
		// yields no object.
		JSONObject jo = JsonUtil.extractJsonObject(AppHelper.getStringPref(this, "read_history", "{}"));
		if (jo == null) {
			history = new JSONObject();
		} else {
			history = jo;
		}
		// Without a document in the intent, the history dialog is offered instead.
		if (data == null || data.getData() == null) {
			showHistoryDialog();
		} else {
			handleIntent(data);
		}
		setViewText(R.id.pauseOrContinue, getString(R.string.reader_read));
		setViewText(R.id.toChapter, getString(R.string.reader_jump));
		setViewText(R.id.previous, getString(R.string.reader_last_page));
		setViewText(R.id.next, getString(R.string.reader_next_page));
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 to 3 are the cases handled in onOptionsItemSelected.
		MenuItem item = menu.add(0, 0, 0, R.string.menu_open_document);
		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item = menu.add(0, 1, 0, R.string.menu_virtual_reader);
		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item = menu.add(0, 2, 0, R.string.menu_read_history);
		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 3, 0, R.string.menu_reader_preference);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onDestroy() {
		// Any failure while saving is logged, so destroy still stops speech and calls super.
		try {
			progress.put("line", lineIndex);
			progress.put("page", pageIndex);
			AppHelper.putStringPref(ReaderActivity.this, "read_history", history.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reading aloud ends with the screen, as the pause button ends it.
		if (playing) {
			playing = false;
			speaker.stopSpeaking();
			speaker.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case 0: {
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				startActivityForResult(intent, 1111);
				break;
			}
			case 1: {
				if (TextUtils.isEmpty(text)) {
					text = "";
				}
				// Texts over 3,000,000 characters are refused; shorter ones are handed over
				// through the static pendingText field rather than the intent.
				if (text.length() > 3000000) {
					Toast.makeText(ReaderActivity.this, R.string.toast_text_so_long, Toast.LENGTH_SHORT).show();
					return true;
				} else {
					VirtualScreenActivity.pendingText = text;
					startActivity(new Intent(this, VirtualScreenActivity.class));
				}
				break;
			}
			case 2: {
				showHistoryDialog();
				break;
			}
			case 3: {
				startActivity(new Intent(this, VoicerActivity.class).setAction("3").setData(Uri.parse("阅读器语音设置")));
				break;
			}
		}
		return super.onOptionsItemSelected(menuItem);
	}

	public static void openFile(ReaderActivity activity, String filePath) {
		activity.filePath = filePath;
		// The name drops a trailing extension made of letters and digits, so book.txt becomes
		// book; ReaderLoadTask in mode 1 then loads from the path string.
		activity.fileName = new File(activity.filePath).getName().replaceAll("\\.[a-zA-Z1-90]+$", "");
		ReaderLoadTask loadTask = new ReaderLoadTask(activity, 1);
		loadTask.execute(activity.filePath);
	}
}
