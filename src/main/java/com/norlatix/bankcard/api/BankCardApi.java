package com.norlatix.bankcard.api;

import com.norlatix.bankcard.data.BankServicesResult;
import com.norlatix.bankcard.data.BoundBankCardResult;
import com.norlatix.common.http.NorlatixResponse;
import com.xiaomi.jr.http.JsonResponseConverter;

import l.c_2;
import l.x.e_2;
import l.x.o;

public interface BankCardApi {
    @e_2
    @o("api/bankcard/unbind")
    c_2<NorlatixResponse> unbindCard(@l.x.c_2("processId") String processId,
                                  @l.x.c_2("bindId") String bindId);

    @JsonResponseConverter
    @e_2
    @o("api/bankcard/list/fast")
    c_2<BoundBankCardResult> queryFastCardList(@l.x.c_2("cplc") String passportCplc);

    @JsonResponseConverter
    @e_2
    @o("api/bankcard/service")
    c_2<BankServicesResult> queryBankService(@l.x.c_2("cardType") int cardType,
                                             @l.x.c_2("bankName") String bankName,
                                             @l.x.c_2("tailNo") String cardTailNum);
}
