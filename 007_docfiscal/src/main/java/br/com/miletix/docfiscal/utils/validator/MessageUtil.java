package br.com.miletix.docfiscal.utils.validator;

/**
 * Message texts for users. Each MESSAGEM_ suffix starts with a space and is appended to a field
 * name or custom label.
 */
public class MessageUtil {
	
	
	public static final String MESSAGE_ALERT = "Alerta";
        
        public static final String BAD_CREDENTIALS = "Matrícula ou senha incorretos. Pressione [ESC] para voltar!";
        
        public static final String NAO_AUTORIZADO = "O usuário não possui permissão para essa função. Pressione [ESC] para voltar!";
        
        public static final String NAO_AUTENTICADO = "Não existe nenhum usuário logado e essa função exigirá permissão.";
        
        public static final String PORTA_COM_DUPLICADAS = "Existem Portas COM duplicadas.";
        
        /**
         * Mensagem de campo obrigatório não informado.
         */
        public static final String MESSAGEM_CAMPO_OBRIGATORIO_NAO_INFORMADO = " não informado.";
        /**
         * Mensagem de campo obrigatório informado menor que zero.
         */
        public static final String MESSAGEM_CAMPO_INFORMADO_MENOR_QUE_ZERO = " não pode ser zero ou menor.";
        
        /**
         * Mensagem de campo cpf inválido.
         */
        public static final String MESSAGEM_CAMPO_INFORMADO_CPF_INVALIDO = " não é um CPF válido.";
        
        /**
         * Mensagem de campo cnpj inválido.
         */
        public static final String MESSAGEM_CAMPO_INFORMADO_CNPJ_INVALIDO = " não é um CNPJ válido.";
        
        /**
         * Mensagem de campo email inválido.
         */
        public static final String MESSAGEM_CAMPO_INFORMADO_EMAIL_INVALIDO = " não é um email válido.";
        
        
        /**
         * Mensagem de campo ip inválido.
         */
        public static final String MESSAGEM_CAMPO_INFORMADO_IP_INVALIDO = " não é um IP válido.";
        
        
        
        /**
         * Mensagem de campo não numérico.
         */
        public static final String MESSAGEM_CAMPO_INFORMADO_NAO_NUMERICO = " não é um número natural.";
        
        
        /**
         * Monta a mensagem de campo obrigatório não informado.
         */
        public static final String messagemCampoObrigatorioNaoInformado(String campo){
            // For example, "CNPJ" gives "CNPJ não informado.". A null campo is appended as the
            // text "null".
            StringBuilder mensagem = new StringBuilder();
            mensagem.append(campo).append(MessageUtil.MESSAGEM_CAMPO_OBRIGATORIO_NAO_INFORMADO);
            return mensagem.toString();
        }
}
