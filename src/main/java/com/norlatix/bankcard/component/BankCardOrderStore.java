/*
 * Keeps the user's chosen order of bank cards, with each card's face type, in a file under the
 * given cache directory, and reapplies that order to freshly loaded lists. saveOrder records each
 * card's bank name, tail number and face against its index. applyOrder reads that file back and
 * sorts the caller's two lists in place. When no saved order exists, applyOrder instead moves
 * NFC-payable cards to the front, but only if setNfcFirst(true) was called beforehand. The cards
 * list and the face list are paired by index, so they must be the same length, and they are
 * rewritten together.
 */
package com.norlatix.bankcard.component;

import android.text.TextUtils;

import com.norlatix.common.data.SyncFile;
import com.norlatix.counter.model.BankCard;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 负责银行卡列表排序的业务.
 */
public class BankCardOrderStore {
    private static final String ORDER_FILE_NAME = "bankcard_order";

    private boolean nfcFirst;

    private String cacheFilePath;

    /**
     * Reused by each saveOrder call, which clears it first. Because CardOrderKey equality ignores
     * the face, a second card with the same bank name and tail number keeps the first key, and
     * with it the first face, but overwrites the stored index.
     */
    private LinkedHashMap<CardOrderKey, Integer> cardOrder = new LinkedHashMap<CardOrderKey, Integer>();

    public BankCardOrderStore(String cacheDir) {
        cacheFilePath = cacheDir + File.separator + ORDER_FILE_NAME;
    }

    private void applyCachedOrder(List<BankCard> cards,
            List<BankCardItemViewHolder.CardFaceType> defaultCardFaceList) {
        if (cards == null || cards.isEmpty()) {
            return;
        }
        // A non-empty saved order takes priority, so the NFC-first rule only applies when the file
        // is missing or holds an empty map.
        LinkedHashMap<CardOrderKey, Integer> cachedOrderGroup = loadOrderCache();
        if (cachedOrderGroup != null && !cachedOrderGroup.isEmpty()) {
            reorderByCache(cachedOrderGroup, cards, defaultCardFaceList);
        } else if (nfcFirst) {
            sortNfcFirst(cards);
        }
    }

    /**
     * 排序银行卡列表.
     */
    public void applyOrder(List<BankCard> cards,
            List<BankCardItemViewHolder.CardFaceType> defaultCardFaceList) {
        applyCachedOrder(cards, defaultCardFaceList);
    }

    /**
     * 是否将支持碰一碰的卡片放置在列表前面.
     * 设置该值需要在#applyOrder(List, List)方法之前.
     */
    public void setNfcFirst(boolean nfcFirst) {
        this.nfcFirst = nfcFirst;
    }

    /**
     * 保存卡片顺序.
     */
    public void saveOrder(List<BankCard> cards,
            List<BankCardItemViewHolder.CardFaceType> defaultCardFaceList) {
        cardOrder.clear();
        if (cards != null) {
            for (int i = 0; i < cards.size(); i++) {
                BankCard bankCard = cards.get(i);
                CardOrderKey cardOrderKey = new CardOrderKey(bankCard.mBankName,
                        bankCard.mCardTailNum, defaultCardFaceList.get(i));
                cardOrder.put(cardOrderKey, i);
            }
        }
        // A null or empty card list writes nothing, so the previous file stays in place and keeps
        // driving applyOrder.
        if (cardOrder.size() > 0) {
            SyncFile file = new SyncFile(cacheFilePath);
            file.saveObject(cardOrder);
        }
    }

    /**
     * Returns null when no file exists; otherwise it returns whatever SyncFile loads, cast to the
     * map type that saveOrder writes.
     */
    private LinkedHashMap<CardOrderKey, Integer> loadOrderCache() {
        SyncFile cacheFile = new SyncFile(cacheFilePath);
        if (!cacheFile.exists()) {
            return null;
        }

        return (LinkedHashMap<CardOrderKey, Integer>) cacheFile.loadObject();
    }

    // 应用缓存的卡片顺序
    private void reorderByCache(LinkedHashMap<CardOrderKey, Integer> cachedGroup,
            List<BankCard> cards, List<BankCardItemViewHolder.CardFaceType> defaultCardFaceList) {
        // Pairs each card with its saved index and face by scanning every saved key for a matching
        // bank name and tail number, so the work grows with the number of cards times the number
        // of saved keys.
        List<CardSortEntry> lastSortEntries = new ArrayList<CardSortEntry>();
        for (int i = 0; i < cards.size(); i++) {
            BankCard bankCard = cards.get(i);
            CardSortEntry cardSortEntry = new CardSortEntry();
            lastSortEntries.add(cardSortEntry);

            cardSortEntry.card = bankCard;

            boolean found = false;
            for (Map.Entry<CardOrderKey, Integer> entry : cachedGroup.entrySet()) {
                CardOrderKey cacheKey = entry.getKey();

                if (TextUtils.equals(bankCard.mBankName, cacheKey.mBankName)
                        && TextUtils.equals(bankCard.mCardTailNum, cacheKey.mCardTail)) {
                    cardSortEntry.position = entry.getValue();
                    cardSortEntry.face = cacheKey.mDefaultCardFace;
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Cards missing from the saved order get the largest index so they sort after
                // every known card; Collections.sort is stable, so these cards keep their incoming
                // relative order.
                cardSortEntry.position = Integer.MAX_VALUE;
                cardSortEntry.face = BankCardItemViewHolder.CardFaceType.NULL;
            }
        }

        // 给卡片排序
        Collections.sort(lastSortEntries, new Comparator<CardSortEntry>() {
            @Override
            public int compare(CardSortEntry o1, CardSortEntry o2) {
                return o1.position
                        .compareTo(o2.position);
            }
        });
        // The caller's lists are cleared and refilled from the sorted entries, so the new order is
        // visible through the same list objects.
        cards.clear();
        defaultCardFaceList.clear();
        for (int i = 0; i < lastSortEntries.size(); i++) {
            CardSortEntry cardSortEntry = lastSortEntries.get(i);
            // Faces for new cards alternate by final list position, with even positions gold.
            // Example: saved card A at 1 and saved card C at 0, plus new card B, give the order C,
            // A, B; B lands at index 2 and gets GOLD.
            if (cardSortEntry.face == BankCardItemViewHolder.CardFaceType.NULL) {
                // 没有缓存的卡片顺序,进行给正反面索引赋值
                cardSortEntry.face =
                        (i % 2 == 0 ? BankCardItemViewHolder.CardFaceType.GOLD
                                : BankCardItemViewHolder.CardFaceType.SILVER);
            }
            cards.add(cardSortEntry.card);
            defaultCardFaceList.add(cardSortEntry.face);
        }
    }

    private void sortNfcFirst(List<BankCard> cards) {
        if (cards == null || cards.isEmpty()) {
            return;
        }
        Collections.sort(cards, new Comparator<BankCard>() {
            @Override
            public int compare(BankCard o1, BankCard o2) {
                // rank is 0 only for cards that support NFC pay and are NFC cards while nfcFirst
                // is set. The difference therefore stays within -1 to 1, and the stable sort moves
                // those cards ahead without otherwise changing the order.
                return rank(o1) - rank(o2);
            }

            private int rank(BankCard card) {
                if (card.mSupportNfcPay && card.mIsNfcCard && nfcFirst) {
                    return 0;
                }
                return 1;
            }
        });
    }

    /**
     * Serialized as the key of the saved map. equals and hashCode use only the bank name and tail
     * number, so the face is carried as data and does not affect lookups.
     */
    private static class CardOrderKey implements Serializable {
        public String mBankName;
        public String mCardTail;
        public BankCardItemViewHolder.CardFaceType mDefaultCardFace;

        public CardOrderKey(String bankName, String cardTail,
                BankCardItemViewHolder.CardFaceType defaultCardFace) {
            this.mBankName = bankName;
            this.mCardTail = cardTail;
            this.mDefaultCardFace = defaultCardFace;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof CardOrderKey &&
                    TextUtils.equals(mBankName, ((CardOrderKey) obj).mBankName)
                    && TextUtils.equals(mCardTail, ((CardOrderKey) obj).mCardTail);
        }

        @Override
        public int hashCode() {
            int hashCode = 17;
            hashCode = hashCode * 37 + mBankName.hashCode();
            hashCode = hashCode * 37 + mCardTail.hashCode();

            return hashCode;
        }
    }

    private static class CardSortEntry {
        BankCard card;
        BankCardItemViewHolder.CardFaceType face;
        Integer position;
    }
}
